/*
 * Category tag stored on each GuiSpec; the presets use EVOLUTION and SKILL_MODE.
 */
package dev.priteto.core.gui;

public enum GuiRole {
    SKILL_SELECTION,
    SKILL_MODE,
    EVOLUTION,
    SUMMONING,
    RITUAL,
    SHOP,
    DIALOGUE,
    DEBUG,
    CUSTOM
}
