/*
 * Holds one player's presentation-only preferences and moves them to and from a properties file.
 * load returns defaults when the file is absent and otherwise hands the parsed properties to
 * fromProperties. That method reads each key leniently and falls back per key to the default value
 * rather than failing. write stores the same keys that fromProperties reads, so a saved file loads
 * back to equal settings as long as each value is within the reader's ranges.
 */
package dev.priteto.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

/** Per-player visual preferences. */
public record ClientPreferences(
        QualityBudget.Tier quality, boolean dynamicQuality, PresentationSettings presentation,
        double effectsVolume, boolean showHitFeedback, boolean showAmbientEffects
) {
    public ClientPreferences {
        Objects.requireNonNull(quality); Objects.requireNonNull(presentation);
        // Only the volume is range-checked by the record itself; NaN and infinities fail the
        // isFinite test.
        if (!Double.isFinite(effectsVolume) || effectsVolume < 0 || effectsVolume > 1) {
            throw new IllegalArgumentException("Effects volume out of range");
        }
    }

    public static ClientPreferences defaults() {
        return new ClientPreferences(QualityBudget.Tier.BALANCED, true,
                PresentationSettings.defaults(), 0.70, true, true);
    }

    public static ClientPreferences fromProperties(Properties props) {
        ClientPreferences defaults = defaults();
        QualityBudget.Tier tier; try {
            // The name is trimmed and uppercased, so " balanced" matches BALANCED; an unknown name
            // makes valueOf throw, and that falls back to the default tier.
            tier = QualityBudget.Tier.valueOf(props.getProperty("graphics.quality", "BALANCED")
                    .trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            tier = defaults.quality();
        }
        boolean dynamic = parseBool(props, "graphics.dynamic_quality", true);
        boolean reduced = parseBool(props, "accessibility.reduce_motion", false);
        boolean shake = parseBool(props, "camera.shake_enabled", true);
        boolean flash = parseBool(props, "accessibility.allow_screen_flash", false);
        // Out-of-range numbers are replaced by the default, not clamped: a stored brightness of
        // 2.0 comes back as 1.0.
        double brightness = parseDouble(props, "graphics.brightness", 1.0, 0.1, 1.5);
        double shakeStrength = parseDouble(props, "camera.shake_strength", 0.35, 0.0, 1.0);
        double volume = parseDouble(props, "audio.effect_volume", 0.70, 0.0, 1.0);
        return new ClientPreferences(tier, dynamic,
                new PresentationSettings(reduced, shake, flash, brightness, shakeStrength), volume,
                parseBool(props, "interface.hit_feedback", true),
                parseBool(props, "world.ambient_effects", true));
    }

    private static boolean parseBool(Properties p, String name, boolean fallback) {
        // Matching ignores case and surrounding spaces; any other text such as "yes" or "1" gives
        // the fallback.
        return switch (p.getProperty(name, Boolean.toString(fallback)).trim().toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            default -> fallback;
        };
    }

    private static double parseDouble(Properties p, String name, double fallback, double min, double max) {
        try {
            // A missing key parses the fallback's own text; "NaN" and "Infinity" parse
            // successfully but are rejected by the isFinite check.
            double value = Double.parseDouble(p.getProperty(name, Double.toString(fallback)).trim());
            return Double.isFinite(value) && value >= min && value <= max ? value : fallback;
        } catch (NumberFormatException ex) { return fallback; }
    }

    public static ClientPreferences load(Path file) throws IOException {
        // A missing file is not created here; the defaults are only returned.
        Objects.requireNonNull(file); if (!Files.exists(file)) return defaults();
        Properties props = new Properties(); try (BufferedReader in = Files.newBufferedReader(file)) { props.load(in); }
        return fromProperties(props);
    }

    public void write(Path file) throws IOException {
        Objects.requireNonNull(file);
        // The path is made absolute so that a bare relative file name still has a parent directory
        // to create; a root path has none.
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Properties props = new Properties();
        props.setProperty("graphics.quality", quality.name());
        props.setProperty("graphics.dynamic_quality", Boolean.toString(dynamicQuality));
        props.setProperty("graphics.brightness", Double.toString(presentation.effectBrightness()));
        props.setProperty("audio.effect_volume", Double.toString(effectsVolume));
        props.setProperty("accessibility.reduce_motion", Boolean.toString(presentation.reduceMotion()));
        props.setProperty("accessibility.allow_screen_flash", Boolean.toString(presentation.allowScreenFlash()));
        props.setProperty("camera.shake_enabled", Boolean.toString(presentation.allowCameraShake()));
        props.setProperty("camera.shake_strength", Double.toString(presentation.cameraShakeStrength()));
        props.setProperty("interface.hit_feedback", Boolean.toString(showHitFeedback));
        props.setProperty("world.ambient_effects", Boolean.toString(showAmbientEffects));
        // Files.newBufferedWriter truncates an existing file by default, so the whole file is
        // rewritten each time.
        try (BufferedWriter out = Files.newBufferedWriter(file)) {
            props.store(out, "Priteto Core \u2014 CLIENT PRESENTATION ONLY; never changes gameplay");
        }
    }
}
