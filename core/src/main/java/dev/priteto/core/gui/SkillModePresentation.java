/*
 * Builds the fixed art-selection GuiSpec for a catalog entry that offers a mode GUI.
 */
package dev.priteto.core.gui;

import dev.priteto.core.SkillPresentationCatalog;

public final class SkillModePresentation {
    private SkillModePresentation() {}

    public static GuiSpec describe(SkillPresentationCatalog.Entry entry) {
        java.util.Objects.requireNonNull(entry);
        if (!entry.modeGuiAvailable()) throw new IllegalArgumentException("Not a skill interface");
        // Every occurrence of the prefixes is removed, not just a leading one; "skill_fire_dash"
        // becomes "fire dash" and then "FIRE DASH".
        String readable = entry.skillId().replace("skill_", "").replace("ultimate_", "")
                .replace('_', ' ').toUpperCase(java.util.Locale.ROOT);
        // The spec is 412 by 246, modal and non-pausing, with four widgets. The metadata links
        // back to the source skill id and the entry's effect id.
        return new GuiSpec("pandenomiumskills/modes/" + entry.skillId(), GuiRole.SKILL_MODE,
                readable + " | ART SELECTION", 412, 246, false, true, java.util.List.of(
                new GuiWidgetSpec("ability", GuiWidgetType.LABEL, new GuiRect(.06,.09,.88,.10), readable, false, java.util.Map.of()),
                new GuiWidgetSpec("form", GuiWidgetType.LIST, new GuiRect(.06,.25,.57,.50), "Available Forms", true, java.util.Map.of("options", "Primary,Secondary")),
                new GuiWidgetSpec("confirm", GuiWidgetType.BUTTON, new GuiRect(.68,.56,.26,.16), "CONFIRM", true, java.util.Map.of()),
                new GuiWidgetSpec("exit", GuiWidgetType.BUTTON, new GuiRect(.68,.78,.26,.11), "CLOSE", true, java.util.Map.of())
                ), java.util.Map.of("sourceSkill", entry.skillId(), "art", entry.effectId(), "theme", "priteto"));
    }
}
