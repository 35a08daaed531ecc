/*
 * Writes one WAV per catalogued effect into the folder named by the single argument, creating it
 * if needed. Each file is named after the effect id, and the number of files written is printed at
 * the end.
 */
package dev.priteto.core;

import java.nio.file.Files;
import java.nio.file.Path;

/** Development utility for generating WAV files for every catalogued effect. */
public final class SoundbankExporter {
    private SoundbankExporter() {}

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            throw new IllegalArgumentException("Usage: SoundbankExporter WAV_OUTPUT_FOLDER");
        }
        Path folder = Path.of(args[0]);
        Files.createDirectories(folder);
        var catalog = EffectCatalog.load(
                SoundbankExporter.class.getResourceAsStream("/effects.psv"));
        int exported = 0;
        for (var definition : catalog.all().values()) {
            // XORs a fixed constant with the id's hash code, so every effect passes its own value
            // derived from its id.
            OriginalSoundSynthesis.saveWav(definition, 0x50A3B4EC77L ^ definition.id().hashCode(),
                    folder.resolve(definition.id() + ".wav").toFile());
            exported++;
        }
        System.out.println("Generated " + exported + " original synthesised sound effects");
    }
}
