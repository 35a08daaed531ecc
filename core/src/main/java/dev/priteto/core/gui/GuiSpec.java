/*
 * Describes one screen: its id, role, title, panel size, pause and modal flags, widgets and
 * metadata. The id must match [a-z0-9_./-]+, so "core/evolution" passes but uppercase letters
 * fail. Width and height must each be 16 to 4096. A null title becomes "", and widgets and
 * metadata are copied into unmodifiable collections, which throw on null elements. Widget ids are
 * not checked for duplicates here; GuiLayout.resolve does that.
 */
package dev.priteto.core.gui;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public record GuiSpec(String id, GuiRole role, String title, int width, int height,
                      boolean pausesGame, boolean modal, List<GuiWidgetSpec> widgets,
                      Map<String, String> metadata) {
    public GuiSpec {
        if (id == null || !id.matches("[a-z0-9_./-]+")) throw new IllegalArgumentException("Invalid gui id");
        role = Objects.requireNonNull(role, "role");
        title = title == null ? "" : title;
        if (width < 16 || height < 16 || width > 4096 || height > 4096)
            throw new IllegalArgumentException("Invalid gui size");
        widgets = widgets == null ? List.of() : List.copyOf(widgets);
        metadata = metadata == null ? Map.of() : Map.copyOf(metadata);
    }
}
