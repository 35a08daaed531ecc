/*
 * Holds one player input aimed at a widget. The constructor rejects a blank widget id or a null
 * type, turns a null value into "" and copies params into an unmodifiable map.
 */
package dev.priteto.core.gui;

import java.util.Map;
import java.util.Objects;

public record GuiAction(String widgetId, GuiActionType type, String value,
                        Map<String, String> params) {
    public GuiAction {
        if (widgetId == null || widgetId.isBlank()) throw new IllegalArgumentException("widgetId");
        type = Objects.requireNonNull(type, "type");
        value = value == null ? "" : value;
        params = params == null ? Map.of() : Map.copyOf(params);
    }
}
