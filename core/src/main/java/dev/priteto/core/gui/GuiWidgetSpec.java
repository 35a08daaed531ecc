/*
 * Describes one widget, with null label and props normalized to an empty string and an empty map.
 */
package dev.priteto.core.gui;

import java.util.Map;

public record GuiWidgetSpec(String id, GuiWidgetType type, GuiRect rect, String label, boolean enabled, Map<String,String> props) {
    public GuiWidgetSpec {
        // The id must be non-empty and use only lowercase letters, digits, '_', '.', '/' and '-';
        // "confirm" passes, while "Confirm" and "" fail.
        if (id == null || !id.matches("[a-z0-9_./-]+")) throw new IllegalArgumentException("Invalid widget id");
        type = java.util.Objects.requireNonNull(type, "type");
        rect = java.util.Objects.requireNonNull(rect, "rect");
        label = label == null ? "" : label;
        props = props == null ? Map.of() : Map.copyOf(props);
    }
}
