/*
 * Builds a fixed set of ambient motes placed around the viewer. The count comes from the quality
 * tier and the color from the mood. Each mote is derived from the world seed, a 20-tick epoch and
 * its index, so the same inputs always give the same motes.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Local ambient motes around the viewer; the mote count is bounded by the quality tier. */
public final class AmbientDirector {
    public enum Mood { CALM, ENCHANTED, STORM, HAUNTED, BATTLE, DISABLED }
    public record Mote(Vec3 point, int rgb, double alpha, double radius) {
        public Mote {
            Objects.requireNonNull(point);
            if (rgb < 0 || rgb > 0xFFFFFF || !Double.isFinite(alpha) || alpha < 0 || alpha > 1 || !Double.isFinite(radius) || radius <= 0 || radius > 1) {
                throw new IllegalArgumentException("Bad ambient mote");
            }
        }
    }

    private AmbientDirector() {}

    public static List<Mote> around(Vec3 viewer, long worldTick, long worldSeed, Mood mood, QualityBudget.Tier quality, PresentationSettings settings) {
        Objects.requireNonNull(viewer); Objects.requireNonNull(mood); Objects.requireNonNull(quality); Objects.requireNonNull(settings);
        // A negative tick, the DISABLED mood or the reduce-motion setting each give an empty list.
        if (worldTick < 0 || mood == Mood.DISABLED || settings.reduceMotion()) return List.of();
        int count = switch (quality) { case LOW -> 2; case BALANCED -> 5; case HIGH -> 9; case CINEMATIC -> 14; };
        // Ticks 0–19 share epoch 0, so mote positions jump every 20 ticks rather than drifting.
        long epoch = worldTick / 20;
        List<Mote> motes = new ArrayList<>(count);
        int color = switch (mood) { case CALM -> 0x9AB6F5; case ENCHANTED -> 0xA67BF0; case STORM -> 0xC9E8FF; case HAUNTED -> 0x755ABA; case BATTLE -> 0xFF9D54; case DISABLED -> 0xFFFFFF; };
        for (int index = 0; index < count; index++) {
            // Each index gets its own seed. Offsets seed+1 through seed+4 then give separate
            // values for distance, height, alpha and radius.
            long seed = mix(worldSeed ^ epoch * 0x9E3779B97F4A7C15L ^ index * 0xC2B2AE3D27D4EB4FL);
            double angle = unit(seed) * Math.PI * 2.0;
            // Horizontal distance falls in [2, 12) and height in [-1, 3) relative to the viewer.
            double distance = 2.0 + unit(mix(seed + 1)) * 10.0;
            double height = -1.0 + unit(mix(seed + 2)) * 4.0;
            // Base alpha falls in [0.12, 0.40) before the settings scaling. The radius below falls
            // in [0.02, 0.09), which keeps it within the Mote limits.
            double alpha = (0.12 + unit(mix(seed + 3)) * 0.28) * settings.alpha(1.0);
            Vec3 point = viewer.plus(new Vec3(Math.cos(angle) * distance, height, Math.sin(angle) * distance));
            motes.add(new Mote(point, color, alpha, 0.02 + unit(mix(seed + 4)) * 0.07));
        }
        return List.copyOf(motes);
    }

    /**
     * Keeps the top 53 bits and scales them into [0, 1).
     */
    private static double unit(long value) { return ((value >>> 11) * (1.0 / (1L << 53))); }
    private static long mix(long x) {
        x ^= x >>> 30; x *= 0xBF58476D1CE4E5B9L; x ^= x >>> 27; x *= 0x94D049BB133111EBL; return x ^ (x >>> 31);
    }
}
