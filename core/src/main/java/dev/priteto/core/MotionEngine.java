/*
 * Turns an effect definition plus a per-instance origin, facing and seed into one transform per
 * component at a given age. sample normalizes age to 0..1 progress and derives three smoothstep
 * envelopes (fade-in, strike, tail) from the definition's anticipation and strike points. The
 * family name then picks an offset formula in a horizontal frame built from the facing, and a
 * seeded hash adds a small sideways jitter. The class keeps no state, so the same instance, age
 * and component always yield the same sample.
 */
package dev.priteto.core;

/** Samples per-component motion for an effect family from its definition parameters. */
public final class MotionEngine {
    private MotionEngine() {
    }

    /**
     * Rejects a null definition, origin or direction at construction, so sample can dereference
     * them without checks; any seed value is allowed.
     */
    public record Instance(EffectDefinition definition, Vec3 origin, Vec3 direction, long seed) {
        public Instance {
            if (definition == null || origin == null || direction == null) {
                throw new IllegalArgumentException("Null instance field");
            }
        }
    }

    /**
     * Only yaw, scale and alpha are checked for finiteness; position, colour and motif pass
     * through as given.
     */
    public record Sample(Vec3 worldPosition, double yawRadians, double scale, double alpha, int rgb, String motif) {
        public Sample {
            if (!Double.isFinite(yawRadians) || !Double.isFinite(scale) || !Double.isFinite(alpha)) {
                throw new IllegalArgumentException("Nonfinite transform");
            }
        }
    }

    private static double clamp(double x, double low, double high) {
        return Math.max(low, Math.min(high, x));
    }

    /**
     * Smoothstep 3t²−2t³ on the clamped input, so inputs below 0 give 0 and above 1 give 1; for
     * example 0.25 gives 0.0625 × 2.5 = 0.15625.
     */
    private static double smooth(double x) {
        double t = clamp(x, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    public static Sample sample(Instance instance, double ageTicks, int componentIndex) {
        EffectDefinition def = instance.definition();
        // Valid indices run from 0 to components()−1; anything else is rejected before any maths.
        if (componentIndex < 0 || componentIndex >= def.components()) {
            throw new IndexOutOfBoundsException("component " + componentIndex);
        }
        if (!Double.isFinite(ageTicks)) {
            throw new IllegalArgumentException("Nonfinite time");
        }
        // Progress is held at 0 before the start and at 1 after the end, so late frames reuse the
        // final pose rather than extrapolating.
        double t = clamp(ageTicks / def.durationTicks(), 0.0, 1.0);
        // The envelopes split the timeline: in ramps over [0, anticipation], strike ramps over
        // [anticipation, strike], and tail falls from 1 to 0 over [strike, 1]. With anticipation
        // 0.2, strike 0.5 and t 0.35, strike = smooth(0.5) = 0.5.
        double in = smooth(t / def.anticipation());
        double strike = smooth((t - def.anticipation()) / (def.strike() - def.anticipation()));
        double tail = 1.0 - smooth((t - def.strike()) / (1.0 - def.strike()));
        // Opacity follows the lower of fade-in and tail, so it rises early, holds, then fades
        // after the strike point.
        double alpha = clamp(Math.min(in, tail), 0.0, 1.0);
        int count = def.components();
        // Spreads components evenly around a circle with a half-step offset: with 4 components,
        // index 0 sits at frac 0.125, angle π/4.
        double frac = (componentIndex + 0.5) / count;
        double angle = 2.0 * Math.PI * frac;
        double phase = 2.0 * Math.PI * t;
        // Radius grows from 15% of the definition scale before the strike to the full scale once
        // strike reaches 1.
        double radius = def.scale() * (0.15 + 0.85 * strike);
        // Facing is flattened onto the horizontal plane, with +Z passed as the fallback to
        // normalizedOr; right is that vector turned a quarter turn about the vertical, so forward
        // (0,0,1) gives right (1,0,0).
        Vec3 forward = new Vec3(instance.direction().x(), 0.0, instance.direction().z())
                .normalizedOr(new Vec3(0.0, 0.0, 1.0));
        Vec3 right = new Vec3(forward.z(), 0.0, -forward.x());
        double drift = def.reach() * strike;
        double rightOffset;
        double height;
        double forwardOffset;
        // Each family sets a sideways offset along right, an offset along forward and a height
        // above the origin; a definition whose family is not listed here cannot be sampled.
        switch (def.family()) {
            case "orbit" -> {
                double a = angle + phase * 4.0;
                rightOffset = Math.cos(a) * radius;
                forwardOffset = Math.sin(a) * radius;
                height = 1.2 + Math.sin(a) * radius * 0.5;
            }
            case "descent" -> {
                rightOffset = (frac - 0.5) * radius * 0.5;
                forwardOffset = drift * 0.3;
                height = (1.0 - strike) * (4.0 + def.scale()) - frac * 1.2;
            }
            case "blade" -> {
                rightOffset = Math.sin(angle + phase * 0.7) * radius * 1.5;
                forwardOffset = drift;
                height = 1.1 + Math.cos(angle + phase) * radius * 0.4;
            }
            case "summon" -> {
                rightOffset = Math.cos(angle - phase * 3.0) * radius;
                forwardOffset = Math.sin(angle - phase * 3.0) * radius;
                height = 0.4 + 2.4 * strike + frac;
            }
            case "ward" -> {
                rightOffset = Math.cos(angle) * radius;
                forwardOffset = Math.sin(phase + angle * 2.0) * radius * 0.25;
                height = 1.1 + Math.sin(angle) * radius;
            }
            case "rift" -> {
                rightOffset = Math.sin(angle) * radius * 0.3;
                forwardOffset = Math.sin(phase * 2.0 + angle) * radius * 0.35;
                height = 1.1 + Math.cos(angle) * radius * 1.4;
            }
            case "fracture" -> {
                rightOffset = (frac - 0.5) * radius * (1.3 - strike);
                forwardOffset = Math.cos(angle * 2.0) * radius * (1 - strike);
                height = 0.8 + Math.sin(phase + angle * 3.0) * radius;
            }
            case "thunder" -> {
                rightOffset = Math.sin(phase * 5.0 + angle * 2.0) * radius * (1.0 - 0.65 * strike);
                forwardOffset = 0.25 * Math.cos(angle);
                height = 7.0 * (1.0 - strike) - frac * 0.4;
            }
            case "bloom" -> {
                rightOffset = Math.cos(angle) * radius * 0.8;
                forwardOffset = Math.sin(angle) * radius * 0.8;
                height = 0.3 + strike * (2.0 + 2.0 * frac);
            }
            case "prism" -> {
                rightOffset = Math.cos(angle) * radius * (1.0 - 0.5 * strike);
                forwardOffset = drift;
                height = 0.7 + Math.sin(angle) * radius;
            }
            case "script" -> {
                rightOffset = Math.cos(angle + phase * 1.8) * radius;
                forwardOffset = Math.sin(angle + phase * 1.8) * radius;
                height = 1.5 + (frac - 0.5) * radius * 1.5;
            }
            case "void" -> {
                rightOffset = Math.cos(angle + phase * 2.0) * radius * (1 - strike);
                forwardOffset = Math.sin(angle + phase * 2.0) * radius * (1 - strike);
                height = 1.2 + Math.sin(angle) * radius * (1 - strike);
            }
            case "choir" -> {
                rightOffset = (frac - 0.5) * 2.0 * radius;
                forwardOffset = 0.4 * Math.sin(phase + angle);
                height = 0.5 + 3.0 * strike * (0.5 + frac);
            }
            default -> throw new IllegalArgumentException("Unknown family: " + def.family());
        }
        // The top 24 bits of the mixed hash, divided by 2^24, give a value in [0, 1); shifting and
        // scaling puts the jitter in [−0.04, 0.04), fixed per seed and component.
        double jitter = ((mix(instance.seed() + componentIndex * 0x9E3779B97F4A7C15L) >>> 40) / 16_777_216.0 - 0.5) * 0.08;
        Vec3 point = instance.origin().plus(right.times(rightOffset + jitter))
                .plus(forward.times(forwardOffset))
                .plus(Vec3.UP.times(height));
        // Heading of forward measured from +Z towards +X, plus a per-component twist of up to 0.4π
        // radians.
        double yaw = Math.atan2(forward.x(), forward.z()) + angle * 0.2;
        // Size grows from 55% to full as the fade-in completes, shrinks towards 15% as the tail
        // ends, and later components are up to 12% larger; the result is floored at zero.
        double scale = def.scale() * (0.55 + in * 0.45) * (0.15 + tail * 0.85)
                * (0.88 + frac * 0.12);
        return new Sample(point, yaw, Math.max(0.0, scale), alpha, def.rgb(), def.motif());
    }

    /** SplitMix64-style bit mixer. */
    private static long mix(long x) {
        x ^= x >>> 30;
        x *= 0xBF58476D1CE4E5B9L;
        x ^= x >>> 27;
        x *= 0x94D049BB133111EBL;
        return x ^ (x >>> 31);
    }
}
