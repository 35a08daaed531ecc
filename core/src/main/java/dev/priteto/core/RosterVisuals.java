/*
 * Decides which effect ids this class renders and supplies their profiles, merging a locally built
 * table with ids from MajesticSequences and Expansion7MajesticProfiles. A fixed preserved set and
 * every TenArtsTimeline id are excluded. An event's 64-bit seed carries either a packed beam
 * endpoint, written by beamSeed and read by beamEnd, or flag bits. shortCue and lifetime read the
 * seed to give beams, trails, impacts and charges shorter lifetimes. The local table is filled
 * once in the static initializer and only read afterward.
 */
package dev.priteto.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class RosterVisuals {
    /**
     * Single-bit flags (bits 8 and 9) tested in an event's seed.
     */
    public static final long IMPACT = 256, CHARGE = 512;
    /**
     * These ids are never owned here, even when another source lists them.
     */
    private static final Set<String> PRESERVED = Set.of("solar_lance", "gravity_well", "frostglass_bloom",
            "crystal_sanctuary", "storm_judgment", "reid_slash", "reid_impact");
    /**
     * Insertion order is kept, so extras() iterates in registration order.
     */
    private static final Map<String, MajesticSequences.Profile> EXTRA = new LinkedHashMap<>();
    static {
        // families and types are parallel arrays matched by index; the loop registers 33 tiered
        // ids, e.g. class_storm_2 gets THUNDER with 10, 5, 5.0, 4.6, 1.6, 0.90.
        String[] families = {"holy", "kingdom", "warlock", "spatial", "lunar", "solar",
                "spirit", "rune", "storm", "beast", "null"};
        MajesticSequences.Identity[] types = {MajesticSequences.Identity.SANCTUARY,
                MajesticSequences.Identity.REGALIA, MajesticSequences.Identity.PRISM,
                MajesticSequences.Identity.FRACTURE, MajesticSequences.Identity.ECLIPSE,
                MajesticSequences.Identity.SOLAR, MajesticSequences.Identity.RENEWAL,
                MajesticSequences.Identity.SCRIPT, MajesticSequences.Identity.THUNDER,
                MajesticSequences.Identity.FOREST, MajesticSequences.Identity.VOID};
        for (int f = 0; f < families.length; f++) {
            for (int tier = 0; tier < 3; tier++) {
                EXTRA.put("class_" + families[f] + "_" + tier, new MajesticSequences.Profile(types[f],
                        6 + 2 * tier, 3 + tier, 2.0 + tier * 1.5, 2.2 + tier * 1.2, f * 0.20, 0.60 + tier * 0.15));
            }
        }
        // Single ids share one fixed profile; registering an id twice overwrites the earlier
        // entry.
        extra("class_abyssal_maw", MajesticSequences.Identity.VOID);
        extra("astran", MajesticSequences.Identity.ECLIPSE);
        extra("arthur", MajesticSequences.Identity.REGALIA);
        extra("acnologia", MajesticSequences.Identity.APOCALYPSE);
        extra("gawain_unique", MajesticSequences.Identity.SOLAR);
        extra("lancelot_unique", MajesticSequences.Identity.BLADE);
        extra("tristan_unique", MajesticSequences.Identity.PRISM);
        extra("percival_unique", MajesticSequences.Identity.RENEWAL);
        extra("legend_sigils", MajesticSequences.Identity.SCRIPT);
        extra("legend_trail", MajesticSequences.Identity.IMPACT);
        extra("class_beam", MajesticSequences.Identity.IMPACT);
        extra("class_solar_beam", MajesticSequences.Identity.IMPACT);
        extra("class_lunar_beam", MajesticSequences.Identity.IMPACT);
        extra("class_storm_beam", MajesticSequences.Identity.IMPACT);
    }

    private static void extra(String id, MajesticSequences.Identity type) {
        EXTRA.put(id, new MajesticSequences.Profile(type, 8, 4, 5.0, 4.0, 0.25, 0.80));
    }

    public static Set<String> extras() {
        return Collections.unmodifiableSet(EXTRA.keySet());
    }
    public static boolean owns(String id) {
        // Exclusions are checked first, so a preserved or TenArtsTimeline id is rejected even if
        // EXTRA or another source also has it.
        return !PRESERVED.contains(id) && !TenArtsTimeline.owns(id) && (EXTRA.containsKey(id)
                || MajesticSequences.ids().contains(id) || Expansion7MajesticProfiles.find(id) != null);
    }
    public static MajesticSequences.Profile profile(String id) {
        // Local entries win; any other id is delegated, including ids that owns rejects.
        return EXTRA.containsKey(id) ? EXTRA.get(id) : MajesticSequences.profile(id);
    }
    public static boolean beam(String id) { return id.startsWith("class_") && id.endsWith("beam"); }

    /**
     * Clamps horizontal to [0, 256] and vertical to [-256, 256], then stores the float bits of
     * horizontal in the high 32 and vertical in the low 32; the mask keeps a negative vertical
     * from sign-extending over the high half.
     */
    public static long beamSeed(double horizontal, double vertical) {
        return ((long) Float.floatToIntBits((float) Math.clamp(horizontal, 0, 256)) << 32)
                | ((long) Float.floatToIntBits((float) Math.clamp(vertical, -256, 256)) & 0xffff_ffffL);
    }

    public static Vec3 beamEnd(EffectEvent e) {
        // The unsigned shift recovers the high half, and the int cast below keeps only the low
        // half.
        double h = Float.intBitsToFloat((int) (e.seed() >>> 32));
        double v = Float.intBitsToFloat((int) e.seed());
        // Non-finite or out-of-range values fall back to the event origin.
        if (!Double.isFinite(h) || !Double.isFinite(v) || h < 0 || h > 256 || Math.abs(v) > 256) return e.origin();
        return e.origin().plus(e.facing().times(h)).plus(Vec3.UP.times(v));
    }

    public static boolean shortCue(EffectEvent e) {
        return owns(e.id()) && (beam(e.id()) || e.id().equals("legend_trail")
                || (e.seed() & (IMPACT | CHARGE)) != 0);
    }

    public static int lifetime(EffectEvent e, EffectDefinition d) {
        if (!owns(e.id())) return d.durationTicks();
        // Beams are tested before the flags because a beam seed's low half holds vertical float
        // bits that may have bit 8 or 9 set; impact wins over charge when both are set.
        if (beam(e.id()) || e.id().equals("legend_trail")) return 8;
        if ((e.seed() & IMPACT) != 0) return 10;
        if ((e.seed() & CHARGE) != 0) return 12;
        return d.durationTicks();
    }

    private RosterVisuals() {}
}
