/*
 * Holds fixed pulse schedules for three effect ids: count gives how many pulses, tick gives when
 * each starts, and pulse combines them into an intensity that jumps to 1 at each start tick and
 * fades linearly to 0 over 5 ticks. Unknown ids throw in count, so tick and pulse reject them too.
 */
package dev.priteto.core;

/** Deterministic pulse timing for the elemental effects. */
public final class ElementalTimeline {
    private ElementalTimeline() {}

    public static boolean owns(String id) {
        return id.equals("gravity_well") || id.equals("frostglass_bloom") || id.equals("storm_judgment");
    }

    public static int count(String id) {
        return switch (id) {
            case "gravity_well" -> 8;
            case "frostglass_bloom" -> 4;
            case "storm_judgment" -> 3;
            default -> throw new IllegalArgumentException(id);
        };
    }

    public static int tick(String id, int index) {
        if (index < 0 || index >= count(id)) throw new IllegalArgumentException("Pulse index");
        return switch (id) {
            case "gravity_well" -> 6 + 7 * index;
            case "frostglass_bloom" -> 8 + 6 * index;
            // Only storm_judgment reaches this case, since count has already rejected the other
            // ids; its pulses start at ticks 12, 28 and 44.
            default -> 12 + 16 * index;
        };
    }

    public static double pulse(String id, double age) {
        double value = 0;
        for (int i = 0; i < count(id); i++) {
            double t = age - tick(id, i);
            // Overlapping pulses take the maximum, not the sum. For frostglass_bloom at age 16,
            // the pulse from tick 14 gives 1 - 2/5 = .6.
            if (t >= 0 && t < 5) value = Math.max(value, 1 - t / 5);
        }
        return value;
    }
}
