/*
 * Draws the frost and storm elemental finishes out of ritual surface primitives: discs, quads and
 * camera-facing beams. Each method recomputes the whole shape from the effect's age in ticks, so
 * calling it every frame animates the effect with no stored state. Bloom and strike timing comes
 * from ElementalTimeline beat ticks. The low flag cuts the piece counts. The still flag drops or
 * freezes motion: frost skips its shatter and its bloom rings, and storm stops spinning its seal
 * and holds its strikes at a fixed dim level.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.ElementalTimeline;
import dev.priteto.core.Vec3;

/** Frost and storm finishes drawn as ritual surfaces. */
final class ElementalSurfaces {
    private static final Vec3 X = new Vec3(1, 0, 0);
    private static final Vec3 Z = new Vec3(0, 0, 1);

    /**
     * Smoothstep: clamps to [0,1] and returns 3x²−2x³, so growth starts and stops gently. For
     * example, 0.5 gives 0.25 × 2 = 0.5, and any negative input gives 0.
     */
    private static double ease(double x) {
        x = Math.clamp(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    static void frost(RitualSurfaces surfaces, Vec3 origin, double age, double alpha, Vec3 camera, boolean low, boolean still) {
        double reveal = ease(age / 8);
        // Shatter starts at age 27 and completes by 37. Before that it is 0, so the crystals keep
        // the positions set by their growth.
        double shatter = still ? 0 : ease((age - 27) / 10);
        surfaces.disc("celestial_seal", origin, X, Z, 6 * reveal, 0, 0xB9F1FF, alpha * 0.65);
        int petals = low ? 6 : 12;
        for (int layer = 0; layer < 3; layer++) {
            for (int i = 0; i < petals; i++) {
                // Each ring starts 5 ticks after the one inside it and takes 7 ticks to grow.
                // Layer 0 grows from age 2 to 9, and layer 2 from age 12 to 19.
                double grow = ease((age - 2 - layer * 5) / 7);
                // The 0.31 rad offset per layer twists each ring so its petals fall between the
                // ones below.
                double angle = i * Math.PI * 2 / petals + layer * 0.31;
                Vec3 radial = new Vec3(Math.cos(angle), 0, Math.sin(angle));
                // At full shatter each base is pushed 3 blocks outward and lifted 1 + layer
                // blocks, while the crystal alpha falls to 30%.
                Vec3 base = origin.plus(radial.times((1.2 + layer * 1.65) * grow + shatter * 3))
                        .plus(Vec3.UP.times(shatter * (1 + layer)));
                Vec3 tip = base.plus(radial.times((1.0 + layer * 0.45) * grow + shatter))
                        .plus(Vec3.UP.times((4.8 - layer * 0.7) * grow));
                crystal(surfaces, base, tip, 0.55 * grow, 0xA8E9FF, alpha * (1 - shatter * 0.7));
            }
        }
        if (!still) {
            for (int beat = 0; beat < 4; beat++) {
                double t = age - ElementalTimeline.tick("frostglass_bloom", beat);
                // Each of the four bloom beats shows an expanding ring for 8 ticks after its
                // timeline tick, fading linearly to zero. The rings sit 0.04 apart in height.
                if (t >= 0 && t < 8) {
                    surfaces.disc("celestial_corona", origin.plus(Vec3.UP.times(0.12 + beat * 0.04)), X, Z,
                            1.0 + t * 0.6 + beat * 1.4, 0, 0xDBFFFF, alpha * (1 - t / 8) * 0.8);
                }
            }
        }
    }

    /**
     * Builds a four-sided bipyramid: a square of half-width width lies 48% of the way from base to
     * tip. Each quad repeats one vertex, so it draws as a triangle.
     */
    private static void crystal(RitualSurfaces surfaces, Vec3 base, Vec3 tip, double width, int color, double alpha) {
        Vec3 mid = base.plus(tip.minus(base).times(0.48));
        for (int j = 0; j < 4; j++) {
            double angle = j * Math.PI / 2, next = (j + 1) * Math.PI / 2;
            Vec3 leftEdge = mid.plus(new Vec3(Math.cos(angle) * width, 0, Math.sin(angle) * width));
            Vec3 rightEdge = mid.plus(new Vec3(Math.cos(next) * width, 0, Math.sin(next) * width));
            surfaces.quad("frost_facet", base, leftEdge, rightEdge, base, color, alpha * 0.8);
            // Even-numbered upper faces use a fixed pale tint so the facets alternate in
            // brightness.
            surfaces.quad("frost_facet", leftEdge, tip, tip, rightEdge, j % 2 == 0 ? 0xEEFFFF : color, alpha);
        }
    }

    static void storm(RitualSurfaces surfaces, Vec3 origin, double age, double alpha, Vec3 camera, boolean low, boolean still) {
        double reveal = ease(age / 10);
        // The seal, the node ring and every bolt hang from this crown point 13 blocks above the
        // origin.
        Vec3 crown = origin.plus(Vec3.UP.times(13));
        surfaces.disc("celestial_seal", crown, X, Z, 5.2 * reveal, still ? 0 : age * 0.012, 0x8DB6FF, alpha * 0.8);
        surfaces.disc("celestial_corona", origin.plus(Vec3.UP.times(0.08)), X, Z, 6.4 * reveal, 0, 0x7299FF, alpha * 0.45);
        for (int k = 0; k < (low ? 3 : 6); k++) {
            double angle = k * Math.PI * 2 / (low ? 3 : 6), radius = 4.5 * reveal;
            Vec3 node = crown.plus(new Vec3(Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
            surfaces.disc("celestial_corona", node, X, Z, 0.7, 0, 0xC9DCFF, alpha * 0.6);
        }
        for (int beat = 0; beat < 3; beat++) {
            double t = age - ElementalTimeline.tick("storm_judgment", beat);
            // Each of the three strikes is drawn only during the 8 ticks after its timeline tick.
            if (t < 0 || t >= 8) continue;
            double intensity = still ? 0.35 : 1 - t / 8;
            Vec3 prev = crown;
            int segments = low ? 7 : 12;
            for (int j = 1; j <= segments; j++) {
                double fraction = (double) j / segments;
                // Inner points drop evenly from 13 blocks toward the ground, with sine and cosine
                // jitter that differs per beat. The final point is exactly the origin, so every
                // bolt lands on it.
                Vec3 next = j == segments ? origin : origin.plus(new Vec3(
                        Math.sin(j * 5.7 + beat * 2) * 1.1, 13 * (1 - fraction), Math.cos(j * 3.8 + beat) * 0.85));
                // A wide blue beam with a thin white core beam on top gives each segment a bright
                // centre.
                surfaces.beam(prev, next, 0.24, 0x557DFF, alpha * intensity * 0.8, camera);
                surfaces.beam(prev, next, 0.065, 0xE9F6FF, alpha * intensity, camera);
                // On non-low tiers a side branch forks down from every third joint.
                if (!low && j % 3 == 0) {
                    Vec3 branch = next.plus(new Vec3(Math.cos(j + beat) * 2, -1.7, Math.sin(j) * 2));
                    surfaces.beam(next, branch, 0.055, 0x9BC8FF, alpha * intensity * 0.65, camera);
                }
                prev = next;
            }
            surfaces.disc("celestial_corona", origin.plus(Vec3.UP.times(0.15)), X, Z,
                    still ? 4 : 1 + t * 0.7, 0, 0xC6E6FF, alpha * intensity * 0.65);
        }
    }

}
