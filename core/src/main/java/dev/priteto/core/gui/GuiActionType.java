/*
 * Action kinds. GuiSessions closes the session on CLOSE or CANCEL and always rejects
 * SERVER_COMMAND.
 */
package dev.priteto.core.gui;

public enum GuiActionType {
    OPEN_CHILD,
    CLOSE,
    CONFIRM,
    CANCEL,
    TOGGLE,
    SELECT,
    ADJUST,
    SUBMIT,
    SERVER_COMMAND,
    CUSTOM
}
