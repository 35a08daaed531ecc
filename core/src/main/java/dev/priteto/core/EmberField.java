/*
 * Turns an effect instance and an age in ticks into up to 256 ember particles. Each ember's
 * position, size and alpha depend only on the instance seed, the ember index and the age, so
 * repeated calls give identical lists. sample derives a seed per ember and scrambles it with mix,
 * and unit turns each result into a value in [0, 1). Each Ember is built from those values, and
 * its constructor rejects a non-positive size or an alpha outside [0, 1].
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Deterministic ember particle field sampled from an effect instance. */
public final class EmberField {
    private EmberField() {}

    public record Ember(Vec3 point, double size, double alpha, int rgb) {
        public Ember {
            Objects.requireNonNull(point);
            if (!Double.isFinite(size) || size <= 0 || !Double.isFinite(alpha) || alpha < 0 || alpha > 1) {
                throw new IllegalArgumentException("Invalid ember");
            }
        }
    }

    public static List<Ember> sample(MotionEngine.Instance instance, double age, int count) {
        if (count < 0 || count > 256 || !Double.isFinite(age)) {
            throw new IllegalArgumentException("Invalid ember request");
        }
        EffectDefinition d = instance.definition();
        // Ages outside [0, duration) produce no embers rather than an error.
        if (age < 0 || age >= d.durationTicks()) return List.of();
        double t = age / d.durationTicks();
        // fade is 0 at both ends of the lifetime and 1 at mid-life. With duration 40 and age 10, t
        // = 0.25 and fade ≈ 0.707.
        double fade = Math.sin(Math.PI * t);
        List<Ember> output = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Each ember gets its own seed from its index. seed+1 through seed+5 then feed
            // separate draws for elevation, speed, radius, alpha and size.
            long seed = mix(instance.seed() ^ (0x9E3779B97F4A7C15L * (i + 1)));
            double az = unit(seed) * Math.PI * 2;
            double elev = unit(mix(seed + 1)) * Math.PI - Math.PI / 2;
            double speed = 0.05 + unit(mix(seed + 2)) * 0.22;
            double r = d.scale() * (0.15 + 0.45 * unit(mix(seed + 3))) + age * speed;
            Vec3 local = new Vec3(
                    Math.cos(az) * Math.cos(elev) * r,
                    0.7 + Math.sin(elev) * r + age * 0.018,
                    Math.sin(az) * Math.cos(elev) * r);
            double al = Math.max(0, Math.min(1, fade * (0.30 + 0.60 * unit(mix(seed + 4)))));
            output.add(new Ember(instance.origin().plus(local), 0.012 + 0.065 * unit(mix(seed + 5)), al, d.rgb()));
        }
        return List.copyOf(output);
    }

    private static double unit(long x) {
        // Keeps the top 53 bits and scales by 2^-53, giving a double in [0, 1).
        return (x >>> 11) * 0x1.0p-53;
    }

    private static long mix(long x) {
        x ^= x >>> 30;
        x *= 0xBF58476D1CE4E5B9L;
        x ^= x >>> 27;
        x *= 0x94D049BB133111EBL;
        return x ^ (x >>> 31);
    }
}
