/*
 * Renders a fixed-length mono sound for an effect definition and can write it as a WAV file.
 * render picks a base pitch from the family and nudges it by the definition id's hash. Per sample
 * it advances two phase accumulators and mixes family-specific tone and seeded noise under an
 * attack-release envelope. It then adds two feedback echoes and normalizes through a tanh soft
 * clip into 16-bit PCM, so a given definition and seed always give the same samples. main loads
 * the catalog from a classpath resource and writes five sketches into a directory.
 */
package dev.priteto.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Generates deterministic synthesized audio sketches for effect families. */
public final class OriginalSoundSynthesis {
    public static final int RATE = 48_000;

    private static final double TWOPI = Math.PI * 2.0;

    private OriginalSoundSynthesis() {
    }

    public static short[] render(EffectDefinition def, long seed) {
        Objects.requireNonNull(def);
        double seconds = 1.35;
        // 1.35 s at 48 kHz gives 64,800 samples.
        int samples = (int) Math.round(RATE * seconds);
        double[] audio = new double[samples];
        double frequency = switch (def.family()) {
            case "descent" -> 155.0;
            case "thunder" -> 67.0;
            case "bloom" -> 330.0;
            case "summon" -> 190.0;
            case "fracture" -> 400.0;
            case "orbit" -> 120.0;
            case "script" -> 260.0;
            case "blade" -> 145.0;
            case "ward" -> 245.0;
            case "rift" -> 85.0;
            case "prism" -> 440.0;
            case "void" -> 63.0;
            case "choir" -> 135.0;
            default -> throw new IllegalArgumentException("Unknown sound family: " + def.family());
        };
        // Scales the pitch by a factor from 0.87 to 0.87 + 255/800 ≈ 1.189, taken from bits 8–15
        // of the id's hash, so definitions in one family differ in pitch.
        frequency *= 0.87 + ((def.id().hashCode() >>> 8) & 255) / 800.0;
        double phase = 0.0;
        double phase2 = 0.0;
        for (int i = 0; i < samples; i++) {
            double t = i / (double) RATE;
            double u = t / seconds;
            // Attack reaches about 0.95 by 0.1 s, while release falls as (1−u)², reaching zero at
            // the end of the buffer.
            double attack = 1.0 - Math.exp(-t * 29.0);
            double release = Math.pow(Math.max(0.0, 1.0 - u), 2.0);
            double env = attack * release;
            double sweep = switch (def.family()) {
                case "descent", "comet", "blade" -> 0.46 + 4.1 * (1 - u) * (1 - u);
                case "thunder", "fracture" -> 1.4 + 2.6 * Math.exp(-t * 19.0);
                case "void", "rift" -> 0.65 + 0.3 * Math.sin(TWOPI * 1.8 * t);
                case "ward", "bloom" -> 0.6 + 1.1 * u;
                default -> 1.0 + 0.09 * Math.sin(TWOPI * 2.2 * t);
            };
            // Phases are accumulated rather than computed as frequency × time, so swept
            // frequencies stay continuous; the second voice sits about 1.5 times higher and rises
            // from 70% to full over the sound.
            phase += TWOPI * frequency * sweep / RATE;
            phase2 += TWOPI * frequency * 1.502 * (0.7 + 0.3 * u) / RATE;
            double n = hashNoise(i, seed);
            double tone = Math.sin(phase) * 0.61 + Math.sin(phase2) * 0.22;
            double harmonic = Math.sin(phase * 2.018 + 0.3 * Math.sin(t * 9.0)) * 0.09;
            double v = switch (def.family()) {
                case "thunder" -> tone * 0.65 + n * 0.45 * Math.exp(-t * 7.0);
                case "fracture" -> n * 0.28 * Math.exp(-t * 10.0) + harmonic + tone * 0.73;
                case "void" -> tone * 0.84 + n * 0.05;
                case "blade" -> Math.sin(phase + 1.1 * Math.sin(phase2)) * 0.6 + n * 0.08;
                case "choir" -> Math.sin(phase) * 0.5 + Math.sin(phase * 0.665) * 0.32
                        + Math.sin(phase * 1.333) * 0.2;
                case "prism" -> Math.sin(phase + 0.8 * Math.sin(phase2)) * 0.52 + Math.sin(phase2 * 1.7) * 0.3;
                case "orbit" -> tone * (0.55 + 0.4 * Math.sin(t * TWOPI * 3.1));
                case "bloom", "ward", "script" -> tone + harmonic * 0.65;
                default -> tone + harmonic;
            };
            audio[i] = v * env;
        }
        // Echo taps at 87 ms (4,176 samples) and 172 ms (8,256 samples); each loop runs forward in
        // place, so a tap also picks up its own earlier echoes, which decay geometrically.
        int d = (int) Math.round(0.087 * RATE);
        for (int i = d; i < samples; i++) {
            audio[i] += audio[i - d] * 0.15;
        }
        d = (int) Math.round(0.172 * RATE);
        for (int i = d; i < samples; i++) {
            audio[i] += audio[i - d] * 0.08;
        }
        // Starting the peak at 1e-9 keeps the gain finite when the buffer is all zeros.
        double peak = 1.0e-9;
        for (double v : audio) {
            peak = Math.max(peak, Math.abs(v));
        }
        short[] pcm = new short[samples];
        // The loudest sample maps to tanh(0.612) × 0.9 ≈ 0.49, about 16,090 in PCM; the tanh keeps
        // every output below 0.9 of full scale.
        double gain = 0.68 / peak;
        for (int i = 0; i < samples; i++) {
            double v = Math.tanh(audio[i] * gain * 0.9) * 0.9;
            pcm[i] = (short) Math.round(v * Short.MAX_VALUE);
        }
        return pcm;
    }

    /**
     * Applies the same mixing steps as MotionEngine's mixer to seed plus index; the top 24 bits
     * scaled to [−1, 1) give noise that repeats for a given seed.
     */
    private static double hashNoise(int index, long seed) {
        long z = seed + index * 0x9E3779B97F4A7C15L;
        z ^= z >>> 30;
        z *= 0xBF58476D1CE4E5B9L;
        z ^= z >>> 27;
        z *= 0x94D049BB133111EBL;
        z ^= z >>> 31;
        return (double) (z >>> 40) / (1L << 24) * 2.0 - 1.0;
    }

    public static void saveWav(EffectDefinition def, long seed, File destination) throws IOException {
        short[] pcm = render(def, seed);
        // Low byte first, matching the signed 16-bit mono little-endian format declared below; the
        // stream length is given in frames, one per sample.
        byte[] data = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            data[i * 2] = (byte) pcm[i];
            data[i * 2 + 1] = (byte) (pcm[i] >>> 8);
        }
        AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
        try (AudioInputStream audio = new AudioInputStream(new ByteArrayInputStream(data), format, pcm.length)) {
            AudioSystem.write(audio, AudioFileFormat.Type.WAVE, destination);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            throw new IllegalArgumentException("Usage: ...OriginalSoundSynthesis OUTPUT_DIRECTORY");
        }
        File out = new File(args[0]);
        // Fails only when the path is not already a directory and cannot be created.
        if (!out.isDirectory() && !out.mkdirs()) {
            throw new IOException("Could not create output dir");
        }
        EffectCatalog catalog = EffectCatalog
                .load(OriginalSoundSynthesis.class.getResourceAsStream("/effects.psv"));
        for (String id : List.of("skill_storm_regent",
                "skill_celestial_throne", "reid_slash", "skill_clockwork_fate", "player_summoning")) {
            // A fixed seed makes repeated runs write the same sample data.
            saveWav(catalog.require(id), 222882419L, new File(out, id + "-original-synth.wav"));
        }
        System.out.println("Generated five original synthesized audio sketches, no samples or recordings");
    }
}
