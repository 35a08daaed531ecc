/*
 * Loads a pipe-separated resource of hero choreography rows once, during class initialisation,
 * into an unmodifiable map from hero id to MajesticSequences.Profile. find and all only read that
 * map. A read or format problem, a duplicate id, or a row count other than 90 aborts
 * initialisation. The class is therefore either fully loaded or unusable.
 */
package dev.priteto.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Choreography records for the ninety-hero expansion, loaded from a bundled resource. */
public final class Expansion7MajesticProfiles {
    private Expansion7MajesticProfiles() {}

    private static final Map<String, MajesticSequences.Profile> PROFILES = load();

    private static Map<String, MajesticSequences.Profile> load() {
        Map<String, MajesticSequences.Profile> entries = new LinkedHashMap<>();
        try (InputStream stream = Expansion7MajesticProfiles.class.getResourceAsStream("/majestic-expansion7.psv")) {
            if (stream == null) throw new IOException("Missing expansion hero choreography");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            for (String row; (row = reader.readLine()) != null; ) {
                if (row.isBlank() || row.startsWith("#")) continue;
                // The -1 limit keeps trailing empty fields, so every row must have exactly eight
                // columns: id, Identity name, two ints and four doubles.
                String[] v = row.split("\\|", -1);
                if (v.length != 8) throw new IOException("Invalid cinematic profile");
                MajesticSequences.Profile profile = new MajesticSequences.Profile(
                        MajesticSequences.Identity.valueOf(v[1]),
                        Integer.parseInt(v[2]), Integer.parseInt(v[3]),
                        Double.parseDouble(v[4]), Double.parseDouble(v[5]),
                        Double.parseDouble(v[6]), Double.parseDouble(v[7]));
                if (entries.putIfAbsent(v[0], profile) != null) {
                    throw new IOException("Duplicate hero profile " + v[0]);
                }
            }
        } catch (IOException problem) { throw new ExceptionInInitializerError(problem); }
        if (entries.size() != 90) {
            throw new IllegalStateException("Exactly 90 new hero profiles expected");
        }
        // Map.copyOf does not keep file order, so the iteration order of all() is unspecified.
        return Map.copyOf(entries);
    }

    /**
     * Returns null for an unknown id. A null id makes the immutable map throw
     * NullPointerException.
     */
    public static MajesticSequences.Profile find(String id) { return PROFILES.get(id); }
    public static Map<String, MajesticSequences.Profile> all() { return PROFILES; }
}
