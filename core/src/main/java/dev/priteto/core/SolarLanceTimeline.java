/*
 * Builds a 3D direction from a horizontal heading and a vertical component stored as raw double
 * bits, plus two clamped age offsets.
 */
package dev.priteto.core;

public final class SolarLanceTimeline {
    private SolarLanceTimeline() {
    }

    public static Vec3 direction(Vec3 horizontal, long pitchBits) {
        double y = Double.longBitsToDouble(pitchBits);
        // Bad or out-of-range bits give a level direction; flat = √(1 − y²), e.g. y = 0.6 gives
        // 0.8.
        if (!Double.isFinite(y) || Math.abs(y) > 1) {
            y = 0;
        }
        double flat = Math.sqrt(Math.max(0, 1 - y * y));
        return new Vec3(horizontal.x() * flat, y, horizontal.z() * flat);
    }

    public static double head(double age) {
        return Math.clamp(age - 4, 0, 16);
    }

    public static double tail(double age) {
        return Math.clamp(age - 9, 0, 16);
    }
}
