/*
 * Forwards open and action requests to the controller that GuiRegistry finds for a GUI id.
 */
package dev.priteto.core.gui;

import java.util.Optional;

@Deprecated(forRemoval = true)
public final class SkillGuiBridge {
    private final GuiRegistry registry;
    public SkillGuiBridge(GuiRegistry registry) { this.registry = java.util.Objects.requireNonNull(registry, "registry"); }
    public Optional<GuiStateSnapshot> requestOpen(String player, String guiId) {
        var controller = registry.find(guiId);
        // An empty result means either no controller is registered for the id or the controller
        // refused this player.
        if (controller.isEmpty() || !controller.get().mayOpen(player)) return Optional.empty();
        return Optional.of(controller.get().initialState(player));
    }
    public Optional<GuiStateSnapshot> apply(String player, GuiStateSnapshot previous, GuiAction action) {
        // The controller is looked up by the previous snapshot's id, so the caller does not pass
        // the id separately.
        var controller = registry.find(previous.guiId());
        return controller.isEmpty() ? Optional.empty() : Optional.of(controller.get().apply(player, previous, action));
    }
}
