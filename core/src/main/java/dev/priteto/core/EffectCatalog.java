/*
 * Loads effect definitions from pipe-separated UTF-8 text into an ordered, read-only map keyed by
 * id. load parses one stream, wraps every parse or validation failure in an IOException that
 * carries the line number, and closes the stream when done. loadExtended merges several streams in
 * argument order and, on any failure, closes every stream through closeAll. require looks up an
 * effect by id and fails on unknown ids.
 */
package dev.priteto.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EffectCatalog {
    private final Map<String, EffectDefinition> effects;

    private EffectCatalog(Map<String, EffectDefinition> effects) {
        // Definitions are copied into a LinkedHashMap to keep file order, then wrapped read-only.
        this.effects = Collections.unmodifiableMap(new LinkedHashMap<>(effects));
    }

    public static EffectCatalog load(InputStream stream) throws IOException {
        if (stream == null) throw new IllegalArgumentException("Catalogue resource missing");
        Map<String, EffectDefinition> result = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                // A line counts as a comment only when '#' is its very first character; text
                // indented before a '#' is parsed as data.
                if (line.isBlank() || line.startsWith("#")) continue;
                // The -1 limit keeps trailing empty fields, so a line with a missing final value
                // still has 11 fields and fails when that field is parsed, not at the count check.
                String[] p = line.split("\\|", -1);
                if (p.length != 11) {
                    throw new IOException("Expected 11 fields at line " + lineNumber);
                }
                // NumberFormatException is an IllegalArgumentException, so a bad number and a
                // rejection by the EffectDefinition constructor are both reported as IOExceptions
                // with the line number. The line count includes blank and comment lines.
                try {
                    EffectDefinition effect = new EffectDefinition(
                            p[0].strip(), p[1].strip(), p[2].strip(),
                            Integer.parseInt(p[3].strip()), Integer.parseInt(p[4].strip()),
                            Double.parseDouble(p[5]), Double.parseDouble(p[6]),
                            Integer.parseInt(p[7].strip(), 16), Double.parseDouble(p[8]),
                            Double.parseDouble(p[9]), Integer.parseInt(p[10].strip()));
                    // A repeated id within one stream is an IOException and is not wrapped,
                    // because it is not caught below.
                    if (result.putIfAbsent(effect.id(), effect) != null) {
                        throw new IOException("Duplicate effect id: " + effect.id());
                    }
                } catch (IllegalArgumentException failure) {
                    throw new IOException("Invalid effect at line " + lineNumber
                            + ": " + failure.getMessage(), failure);
                }
            }
        }
        return new EffectCatalog(result);
    }

    /** Merges several catalogues; each effect id may appear only once across all of them. */
    public static EffectCatalog loadExtended(InputStream... streams) throws IOException {
        Map<String, EffectDefinition> combined = new LinkedHashMap<>();
        // Each stream is validated fully on its own before merging; a duplicate id across streams
        // aborts the whole load.
        // The streams not yet read are closed then too.
        try {
            // Each load call closes its stream after reading, and effects from earlier streams
            // come first in the merged order.
            for (InputStream stream : streams) for (Map.Entry<String, EffectDefinition> e
                    : load(stream).effects.entrySet()) {
                if (combined.putIfAbsent(e.getKey(), e.getValue()) != null) {
                    throw new IOException("Duplicate original effect ID: " + e.getKey());
                }
            }
        } catch (IOException | RuntimeException failure) {
            closeAll(failure, streams);
            // The original exception type is rethrown unchanged.
            throw failure;
        }
        return new EffectCatalog(combined);
    }

    /**
     * Closes every stream of a failed load, read or not; closing one that is already closed does
     * nothing, and a failure to close is kept with the load's failure.
     */
    static void closeAll(Exception failure, InputStream... streams) {
        for (InputStream stream : streams) {
            // A null entry is skipped; load has already rejected it with an
            // IllegalArgumentException.
            if (stream == null) continue;
            try {
                stream.close();
            } catch (IOException closing) {
                failure.addSuppressed(closing);
            }
        }
    }

    public EffectDefinition require(String id) {
        EffectDefinition result = effects.get(id);
        if (result == null) throw new IllegalArgumentException("Unregistered cinematic effect: " + id);
        return result;
    }

    /**
     * Callers receive the read-only view, so the catalogue cannot be changed through it.
     */
    public Map<String, EffectDefinition> all() { return effects; }
}
