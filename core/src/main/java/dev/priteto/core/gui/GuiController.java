/*
 * Server-side logic for one screen. GuiSessions calls spec and initialState when opening, and
 * apply on each action, and it expects the returned revision to be exactly one higher.
 */
package dev.priteto.core.gui;

public interface GuiController {
    GuiSpec spec();

    GuiStateSnapshot initialState(String playerId);

    GuiStateSnapshot apply(String playerId, GuiStateSnapshot current, GuiAction action);

    /**
     * The default allows any non-blank player id. GuiSessions calls this again before every
     * non-closing action.
     */
    default boolean mayOpen(String playerId) {
        return playerId != null && !playerId.isBlank();
    }
}
