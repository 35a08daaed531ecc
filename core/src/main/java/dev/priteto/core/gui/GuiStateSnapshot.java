/*
 * Immutable GUI state at a revision: it rejects a blank id and a negative revision, and a null
 * values map becomes an empty one.
 */
package dev.priteto.core.gui;

import java.util.Map;

public record GuiStateSnapshot(String guiId, long revision, Map<String,String> values) {
    public GuiStateSnapshot {
        if (guiId == null || guiId.isBlank()) throw new IllegalArgumentException("guiId");
        if (revision < 0) throw new IllegalArgumentException("revision");
        values = values == null ? Map.of() : Map.copyOf(values);
    }
}
