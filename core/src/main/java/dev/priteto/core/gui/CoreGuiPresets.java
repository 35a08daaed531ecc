/*
 * Builds the two built-in screen specs, one for evolution and one for skill modes, as fresh
 * GuiSpec values on each call. Each widget rect is a fraction of the panel, with x, y, width and
 * height inside 0 to 1, and GuiLayout.resolve later scales it to screen units. Per-widget maps and
 * spec metadata hold free-form strings, such as a comma-separated "options" list or a theme name.
 */
package dev.priteto.core.gui;

import java.util.List;
import java.util.Map;

public final class CoreGuiPresets {
    private CoreGuiPresets() {
    }

    /**
     * The "power" progress bar is built with enabled false, so GuiSessions.allowed rejects any
     * action aimed at it. "paths" accepts only SELECT, and the two buttons accept CONFIRM, SUBMIT
     * or SELECT. Every rect stays in bounds: "exit" ends at .75 + .12 = .87.
     */
    public static GuiSpec evolution() {
        return new GuiSpec("core/evolution", GuiRole.EVOLUTION,
                "ASCENSION | PATH OF THE SOVEREIGN",
                420, 266, false, true,
                List.of(new GuiWidgetSpec("paths", GuiWidgetType.LIST, new GuiRect(.06, .25, .54, .58),
                                "Potential Evolutions", true,
                                Map.of("options", "Arcane Ascension,Storm Regent,Celestial Throne")),
                        new GuiWidgetSpec("power", GuiWidgetType.PROGRESS_BAR, new GuiRect(.06, .13, .84, .07),
                                "Mastery", false, Map.of()),
                        new GuiWidgetSpec("confirm", GuiWidgetType.BUTTON, new GuiRect(.65, .57, .29, .13),
                                "EVOLVE", true, Map.of()),
                        new GuiWidgetSpec("exit", GuiWidgetType.BUTTON, new GuiRect(.65, .75, .29, .12),
                                "RETURN", true, Map.of())),
                Map.of("theme", "astral", "subtitle", "THE STARS REMEMBER YOUR NAME"));
    }

    /**
     * The slider's range is stored as the strings "0" and "100" in its widget map. "stance" ends
     * at .24 + .50 = .74 and "strength" starts at .77, so the list and the slider do not overlap.
     */
    public static GuiSpec modes() {
        return new GuiSpec("core/skill_modes", GuiRole.SKILL_MODE,
                "THE ART OF DOMINION",
                412, 250, false, true,
                List.of(new GuiWidgetSpec("stance", GuiWidgetType.LIST, new GuiRect(.06, .24, .53, .50),
                                "Choose Form", true,
                                Map.of("options", "Regent's Crown,Heavenfall,Tempest Divide")),
                        new GuiWidgetSpec("strength", GuiWidgetType.SLIDER, new GuiRect(.06, .77, .54, .09),
                                "Effect Intensity", true, Map.of("min", "0", "max", "100")),
                        new GuiWidgetSpec("apply", GuiWidgetType.BUTTON, new GuiRect(.65, .59, .29, .14),
                                "CONFIRM", true, Map.of()),
                        new GuiWidgetSpec("leave", GuiWidgetType.BUTTON, new GuiRect(.65, .77, .29, .11),
                                "CLOSE", true, Map.of())),
                Map.of("theme", "storm", "subtitle", "BEND THE FURY TO YOUR WILL"));
    }
}
