/*
 * Presentation options validated at construction, plus conversion of raw intensities into applied
 * camera shake, flash and alpha. shake and flash return 0 when their option is off, when
 * reduceMotion is set or when the input is not finite.
 */
package dev.priteto.core;

/** User presentation options that scale camera shake, screen flash and effect brightness. */
public record PresentationSettings(
        boolean reduceMotion,
        boolean allowCameraShake,
        boolean allowScreenFlash,
        double effectBrightness,
        double cameraShakeStrength
) {
    public PresentationSettings {
        // Brightness must lie in [0.1, 1.5] and shake strength in [0, 1]; NaN fails the isFinite
        // checks.
        if (!Double.isFinite(effectBrightness) || effectBrightness < 0.1 || effectBrightness > 1.5
                || !Double.isFinite(cameraShakeStrength) || cameraShakeStrength < 0 || cameraShakeStrength > 1) {
            throw new IllegalArgumentException("Out-of-range presentation settings");
        }
    }

    public static PresentationSettings defaults() {
        return new PresentationSettings(false, true, false, 1.0, 0.35);
    }

    public static PresentationSettings accessible() {
        return new PresentationSettings(true, false, false, 0.75, 0.0);
    }

    public double shake(double rawIntensity) {
        if (!Double.isFinite(rawIntensity)) {
            return 0;
        }
        // Raw intensity times strength, clamped to [0, 0.5]; with defaults a raw 1.0 gives 0.35.
        return allowCameraShake && !reduceMotion ? Math.max(0, Math.min(0.5, rawIntensity * cameraShakeStrength)) : 0;
    }

    public double flash(double rawIntensity) {
        if (!Double.isFinite(rawIntensity)) {
            return 0;
        }
        // Clamped to [0, 0.3]; with defaults this always returns 0 because screen flash is off.
        return allowScreenFlash && !reduceMotion ? Math.max(0, Math.min(0.3, rawIntensity * effectBrightness)) : 0;
    }

    public double alpha(double rawAlpha) {
        return Double.isFinite(rawAlpha) ? Math.max(0, Math.min(1, rawAlpha * effectBrightness)) : 0;
    }
}
