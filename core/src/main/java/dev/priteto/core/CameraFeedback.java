/*
 * Computes a decaying camera wobble for one effect event at a given age in ticks. Strength is
 * scaled by the effect's importance and the viewer's distance. Phase comes from the event seed, so
 * each event wobbles differently.
 */
package dev.priteto.core;

/** Bounded motion-feedback offsets. */
public final class CameraFeedback {
    private CameraFeedback() {}

    public record Impulse(double yawDegrees, double pitchDegrees, double rollDegrees, double zoomOffset) {
        public Impulse {
            if (!Double.isFinite(yawDegrees) || !Double.isFinite(pitchDegrees) || !Double.isFinite(rollDegrees) || !Double.isFinite(zoomOffset)) {
                throw new IllegalArgumentException("Nonfinite impulse");
            }
        }
    }

    public static Impulse sample(EffectEvent event, EffectDefinition d, PresentationSettings settings, Vec3 viewer, double age) {
        if (!Double.isFinite(age)) throw new IllegalArgumentException("Nonfinite age");
        // Zero impulse when shake is off, motion is reduced, or age is outside the effect's
        // duration.
        if (!settings.allowCameraShake() || settings.reduceMotion() || age < 0 || age > d.durationTicks()) {
            return new Impulse(0,0,0,0);
        }
        double distance = event.origin().minus(viewer).length();
        // Gain falls linearly to zero at 30 units; at 15 units it is 0.5.
        double distanceGain = Math.max(0, 1 - distance / 30.0);
        double magnitude = settings.shake((d.importance() / 5.0) * distanceGain);
        // Ramps up over the first 2 ticks, then decays; at age 2 the factor is exp(-0.68) ≈ 0.51,
        // and at age 0 it is zero.
        double decay = Math.exp(-age * 0.34) * Math.min(1.0, age / 2.0);
        // The low 16 bits of the seed give a phase in [0, 2π]. Roll uses a quarter of the
        // magnitude, and zoom is always 0.
        double phase = ((event.seed() & 0xffff) / 65535.0) * Math.PI * 2;
        return new Impulse(Math.sin(phase + age * 2.1) * magnitude * decay,
                Math.cos(phase + age * 2.6) * magnitude * decay,
                Math.sin(phase + age * 1.2) * magnitude * decay * .25,
                0);
    }
}
