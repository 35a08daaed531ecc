/*
 * Maps registered skill ids and system events to effect ids. Rows are loaded from pipe-separated
 * text, checked against an EffectCatalog, and the total count and the number of SYSTEM rows are
 * fixed. Lookups through require first resolve short aliases with canonicalEffectId. Each skill id
 * must also be one of the catalogue's effect ids.
 */
package dev.priteto.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Maps registered player skills and system events to their original effects.
 * Shared effects are allowed; each entry names one effect. GUI mode support is
 * explicit per entry.
 */
public final class SkillPresentationCatalog {
    /**
     * Only SYSTEM entries are refused GUI mode support. load requires exactly three of them.
     */
    public enum Group { MAGIC_ORIGINAL, MAGIC_EXPANSION, UNIQUE, ULTIMATE, SYSTEM }

    public record Entry(String skillId, String effectId, Group group, boolean modeGuiAvailable) {
        public Entry {
            if (!safe(skillId) || !safe(effectId)) {
                throw new IllegalArgumentException("Invalid skill art id");
            }
            Objects.requireNonNull(group);
            if (group == Group.SYSTEM && modeGuiAvailable) {
                throw new IllegalArgumentException("System events have no skill GUI");
            }
        }
    }

    private final Map<String, Entry> entries;

    /**
     * Wraps a private LinkedHashMap copy, so all() keeps the file order and cannot be changed.
     */
    private SkillPresentationCatalog(Map<String, Entry> entries) { this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries)); }
    /**
     * Accepts only non-empty ids made of lowercase ASCII letters, digits and underscores.
     */
    private static boolean safe(String s) { return s != null && s.matches("[a-z0-9_]+"); }
    /**
     * null becomes "". Otherwise the id is trimmed, lowercased with Locale.ROOT and has spaces
     * turned into underscores, then looked up in the alias table. For example, "  Reid Wave "
     * becomes "reid_wave" and then "reid_slash". Unknown keys pass through unchanged.
     */
    public static String canonicalEffectId(String id) {
        if (id == null) return "";
        String key = id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        return switch (key) {
            case "storm" -> "storm_judgment";
            case "chains" -> "abyssal_chains";
            case "starfall" -> "astral_starfall";
            case "rift" -> "crimson_rift";
            case "sanctuary" -> "crystal_sanctuary";
            case "renewal" -> "renewal_rain";
            case "reid", "reid_wave" -> "reid_slash";
            case "reid_finisher" -> "reid_impact";
            case "summon", "summoning", "arrival" -> "player_summoning";
            default -> key;
        };
    }

    /**
     * Each row is skillId|effectId|GROUP|none or modes. Any RuntimeException on a row, including a
     * duplicate, an unknown group or an unknown effect, is rethrown as an IOException with its
     * line number.
     */
    public static SkillPresentationCatalog load(InputStream stream, EffectCatalog effects) throws IOException {
        Objects.requireNonNull(effects);
        if (stream == null) throw new IOException("Missing skill-presentations.psv");
        Map<String, Entry> result = new LinkedHashMap<>();
        try (var reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String row; int number = 0;
            while ((row = reader.readLine()) != null) {
                number++;
                if (row.isBlank() || row.startsWith("#")) continue;
                String[] values = row.split("\\|", -1);
                if (values.length != 4) throw new IOException("Invalid skill row at line " + number);
                try {
                    Entry entry = new Entry(values[0], values[1], Group.valueOf(values[2]), "modes".equals(values[3]));
                    // This runs after Entry is built, so a SYSTEM row marked "modes" is rejected
                    // by Entry before this policy check.
                    if (!values[3].equals("none") && !values[3].equals("modes")) throw new IllegalArgumentException("Unknown GUI policy");
                    effects.require(entry.effectId());
                    if (result.putIfAbsent(entry.skillId(), entry) != null) throw new IllegalArgumentException("Duplicate registered skill");
                } catch (RuntimeException e) { throw new IOException("Invalid skill row " + number + ": " + e.getMessage(), e); }
            }
        }
        // The loaded set must hold 45 entries, three of them SYSTEM, and its ids must equal the
        // catalogue's ids.
        if (result.size() != 45) throw new IOException("Expected exactly 42 skills plus 3 support effects, found " + result.size());
        long systems = result.values().stream().filter(entry -> entry.group() == Group.SYSTEM).count();
        if (systems != 3) throw new IOException("Expected three system effects");
        if (!new HashSet<>(result.keySet()).equals(effects.all().keySet())) {
            throw new IOException("Skill/VFX registry drift; all Core arts must have one owner");
        }
        return new SkillPresentationCatalog(result);
    }

    /**
     * Loads the base rows against the /effects.psv classpath catalogue, not against effects. It
     * then adds extension rows, where "modes" enables GUI support and any other value does not.
     * The merged map must hold 135 ids that equal the given catalogue's ids.
     */
    public static SkillPresentationCatalog loadExtended(InputStream original, InputStream extension, EffectCatalog effects)
            throws IOException {
        var base = load(original, EffectCatalog.load(SkillPresentationCatalog.class.getResourceAsStream("/effects.psv")));
        var result = new LinkedHashMap<>(base.entries);
        // The original stream has already been read and closed by load before this check.
        if (extension == null) throw new IOException("Missing expansion skill presentations");
        try (var reader = new BufferedReader(new InputStreamReader(extension, StandardCharsets.UTF_8))) {
            String row;
            while ((row = reader.readLine()) != null) {
                if (row.isBlank() || row.startsWith("#")) continue;
                var fields = row.split("\\|", -1);
                if (fields.length != 4) throw new IOException("Malformed expansion skill mapping");
                var entry = new Entry(fields[0], fields[1], Group.valueOf(fields[2]), "modes".equals(fields[3]));
                effects.require(entry.effectId());
                if (result.putIfAbsent(entry.skillId(), entry) != null) {
                    throw new IOException("Duplicate mapping " + entry.skillId());
                }
            }
        }
        if (result.size() != 135 || !result.keySet().equals(effects.all().keySet())) {
            throw new IOException("Expected exactly 132 registered skills + 3 systems");
        }
        return new SkillPresentationCatalog(result);
    }

    /**
     * The alias table resolves the id first, so "storm" finds the entry stored under
     * "storm_judgment".
     */
    public Entry require(String skillId) {
        Entry entry = entries.get(canonicalEffectId(skillId));
        if (entry == null) throw new IllegalArgumentException("Unknown registered Priteto skill: " + skillId);
        return entry;
    }

    public Map<String, Entry> all() { return entries; }
    /**
     * Counts non-SYSTEM entries. For a catalogue built by load, that is 45 - 3 = 42.
     */
    public long skillCount() { return entries.values().stream().filter(entry -> entry.group() != Group.SYSTEM).count(); }
}
