/*
 * Holds pulse schedules for ten skill ids, each a first tick, an interval and a pulse count, plus
 * an alternate mode that replaces or extends the schedule. tick, duration and pulse all derive
 * from mode or art, so timing, total length and fading strength agree for a given id and mode. art
 * throws for unknown ids, so most methods do too; point instead returns the origin.
 */
package dev.priteto.core;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class TenArtsTimeline {
    public record Art(int first, int interval, int count) {
        /**
         * Pulse i fires at first + interval × i, and 14 ticks are added after the last pulse, e.g.
         * gravity loom: 6 + 7 × 7 + 14 = 69.
         */
        public int duration() { return first + interval * (count - 1) + 14; }
    }

    private static final Map<String, Art> ARTS = Map.of(
            "skill_gravity_loom", new Art(6, 7, 8),
            "skill_iron_choir", new Art(12, 6, 6),
            "skill_verdant_oath", new Art(4, 13, 5),
            "skill_void_sovereign", new Art(4, 7, 6),
            "skill_heavens_archive", new Art(4, 5, 7),
            "skill_clockwork_fate", new Art(4, 9, 5),
            "skill_crown_of_ruin", new Art(4, 5, 7),
            "skill_celestial_throne", new Art(4, 7, 7),
            "skill_storm_regent", new Art(4, 4, 12),
            "skill_abyssal_formula", new Art(4, 5, 7));

    private TenArtsTimeline() {
    }

    public static boolean owns(String id) {
        return ARTS.containsKey(id);
    }

    public static Set<String> ids() {
        return ARTS.keySet();
    }

    public static Art art(String id) {
        // An unknown id throws NullPointerException with the id as its message.
        return Objects.requireNonNull(ARTS.get(id), id);
    }

    public static boolean hasAlternate(String id) {
        // Every listed id has an alternate mode.
        return owns(id);
    }

    public static Art mode(String id, boolean alt) {
        if (!alt) {
            return art(id);
        }
        // Alternate gravity loom and verdant oath collapse to one pulse at tick 0, iron choir gets
        // its own schedule, and the rest keep base timing with two extra pulses.
        return switch (id) {
            case "skill_gravity_loom", "skill_verdant_oath" -> new Art(0, 1, 1);
            case "skill_iron_choir" -> new Art(9, 7, 4);
            default -> new Art(art(id).first(), art(id).interval(), art(id).count() + 2);
        };
    }

    public static int count(String id, boolean alt) {
        return mode(id, alt).count();
    }

    public static int duration(String id, boolean alt) {
        // These three alternate durations are fixed rather than computed; all others use the Art
        // formula, e.g. alternate crown of ruin: 4 + 5 × 8 + 14 = 58.
        if (alt && id.equals("skill_gravity_loom")) {
            return 40;
        }
        if (alt && id.equals("skill_verdant_oath")) {
            return 60;
        }
        if (alt && id.equals("skill_iron_choir")) {
            return 56;
        }
        Art p = mode(id, alt);
        return p.first() + p.interval() * (count(id, alt) - 1) + 14;
    }

    public static int tick(String id, int i, boolean alt) {
        Art p = mode(id, alt);
        if (i < 0 || i >= count(id, alt)) {
            throw new IllegalArgumentException("Pulse index");
        }
        return p.first() + p.interval() * i;
    }

    public static Vec3 point(String id, Vec3 o, Vec3 facing, int i, boolean alt) {
        // Alternate mode scales distances by 1.35, and each case places pulse i as an offset from
        // o.
        double s = alt ? 1.35 : 1.0, t = i, dx = facing.x(), dz = facing.z();
        Vec3 v = switch (id) {
            // Alternate iron choir uses the pulse's tick value as the angle in radians, which also
            // validates i; the other cases never check i.
            case "skill_iron_choir" -> alt
                    ? new Vec3(Math.cos(tick(id, i, true)) * 2.0, 0, Math.sin(tick(id, i, true)) * 2.0)
                    : new Vec3(Math.cos(t * 1.047) * 3.0, 0, Math.sin(t * 1.047) * 3.0);
            case "skill_void_sovereign", "skill_abyssal_formula" ->
                    new Vec3(Math.cos(t * 1.6) * 3.0 * s, 0.25, Math.sin(t * 1.6) * 3.0 * s);
            case "skill_celestial_throne" -> new Vec3(Math.cos(t * 2.39996) * 5.0 * s, 0, Math.sin(t * 2.39996) * 5.0 * s);
            // Steps straight ahead along facing, 2 units per pulse, or 2.7 in alternate mode.
            case "skill_crown_of_ruin" -> facing.times(t * 2.0 * s);
            case "skill_clockwork_fate" -> new Vec3(Math.cos(t * Math.PI / 3.0) * 4.0 * s, 0, Math.sin(t * Math.PI / 3.0) * 4.0 * s);
            // Orients the ring by the horizontal facing components, at radius 6 and height 1.2.
            case "skill_heavens_archive" -> new Vec3((-dz * Math.cos(t * 1.2) + dx * Math.sin(t * 1.2)) * 6.0 * s,
                    1.2, (-dx * Math.cos(t * 1.2) - dz * Math.sin(t * 1.2)) * 6.0 * s);
            case "skill_storm_regent" -> new Vec3(Math.cos(t * 2.39996) * 8.0 * s, 0, Math.sin(t * 2.39996) * 8.0 * s);
            // Ids without a layout get no offset, so the point is o itself.
            default -> Vec3.ZERO;
        };
        return o.plus(v);
    }

    public static int tick(String id, int i) {
        // Ignores alternate mode and reads only the base schedule.
        Art p = art(id);
        if (i < 0 || i >= p.count) {
            throw new IllegalArgumentException("Pulse index");
        }
        return p.first + p.interval * i;
    }

    public static double pulse(String id, double age, boolean alt) {
        double v = 0;
        // Each pulse fades linearly from 1 to 0 over 5 ticks after firing, and overlapping pulses
        // take the maximum, not the sum; e.g. base gravity loom at age 8 gets 1 − 2/5 = 0.6 from
        // the pulse at 6.
        for (int i = 0; i < count(id, alt); i++) {
            double t = age - tick(id, i, alt);
            if (t >= 0 && t < 5) {
                v = Math.max(v, 1 - t / 5);
            }
        }
        return v;
    }

    public static double pulse(String id, double age) {
        // Gives the same result as pulse with alt false.
        Art p = art(id);
        double v = 0;
        for (int i = 0; i < p.count; i++) {
            double t = age - tick(id, i);
            if (t >= 0 && t < 5) {
                v = Math.max(v, 1 - t / 5);
            }
        }
        return v;
    }
}
