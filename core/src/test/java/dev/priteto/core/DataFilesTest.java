/*
 * Checks the shipped data files and the tools built from them. One group loads the effect,
 * geometry and skill presentation catalogues and counts their rows. Another feeds short
 * hand-written rows to the loaders and expects IOException on bad ones. The last runs the sound
 * and storyboard tools into a temporary folder and counts the files they write. The helpers
 * resource and text give every test an InputStream, from the classpath root or from a literal
 * string.
 */
package dev.priteto.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.priteto.core.neoforge.ClientCueInbox;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataFilesTest {
    /**
     * Reads a file from the classpath root, which the leading slash selects;
     * Class.getResourceAsStream returns null for a missing name rather than throwing.
     */
    static InputStream resource(String name) {
        return DataFilesTest.class.getResourceAsStream("/" + name);
    }

    /**
     * Wraps a literal body as UTF-8 bytes, so a loader can be fed one edited or invalid row
     * without a file on disk.
     */
    static InputStream text(String body) {
        return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void shippedCataloguesLoadTogether() throws IOException {
        // Uses the same catalogue the client inbox holds, so the counts below describe what a
        // running game sees.
        EffectCatalog catalog = ClientCueInbox.catalog();
        assertEquals(197, catalog.all().size());
        // Built only to show that the codec accepts the full catalogue; constructing it must not
        // throw.
        new EffectPacketCodec(catalog);
        // The base geometry file and the four expansion files must each match effects in the
        // catalogue and must not clash with one another, or loading throws.
        SignatureGeometry.loadExtended(catalog, resource("geometry.psv"), resource("geometry-expansion7.psv"),
                resource("geometry-rituals.psv"), resource("geometry-grand.psv"), resource("geometry-roster.psv"));
        assertEquals(90, Expansion7MajesticProfiles.all().size());
    }

    @Test
    void skillPresentationsCoverTheBaseAndExpansionArts() throws IOException {
        EffectCatalog base = EffectCatalog.load(resource("effects.psv"));
        SkillPresentationCatalog skills = SkillPresentationCatalog.load(resource("skill-presentations.psv"), base);
        assertEquals(45, skills.all().size());
        // The 45 presentations hold only 42 distinct skills, so some skills have more than one
        // presentation row.
        assertEquals(42, skills.skillCount());
        assertEquals("storm_judgment", skills.require("Storm").effectId());
        assertTrue(skills.require("skill_storm_regent").modeGuiAvailable());
        EffectCatalog both = EffectCatalog.loadExtended(resource("effects.psv"), resource("effects-expansion7.psv"));
        assertEquals(135, SkillPresentationCatalog.loadExtended(resource("skill-presentations.psv"),
                resource("skill-presentations-expansion7.psv"), both).all().size());
    }

    @Test
    void loadersRefuseMalformedRows() throws IOException {
        // One well-formed effect row with eleven pipe-separated fields; each assertion below
        // changes one thing in it.
        String row = "gravity_well|void|gravity|80|6|1.5|16|8FB8FF|0.25|0.55|3";
        // A twelfth field makes the row too long.
        assertThrows(IOException.class, () -> EffectCatalog.load(text(row + "|9")));
        // Replacing 80 with 300 in the fourth field puts that value out of range.
        assertThrows(IOException.class, () -> EffectCatalog.load(text(row.replace("|80|", "|300|"))));
        // The same id in the base file and the extension file is a duplicate.
        assertThrows(IOException.class, () -> EffectCatalog.loadExtended(text(row), text(row)));
        // A comment line and a blank line are skipped, leaving a one-effect catalogue for the
        // geometry checks.
        EffectCatalog one = EffectCatalog.load(text("# comment\n\n" + row));
        // Geometry for storm_judgment is refused because that id is not in the one-row catalogue.
        assertThrows(IOException.class, () -> SignatureGeometry.load(one, text("storm_judgment|RING|HALO|STAR|1.2|0.3|1.0")));
        // The id is known here, but 4.2 in place of 1.2 takes the fifth field out of range.
        assertThrows(IOException.class, () -> SignatureGeometry.load(one, text("gravity_well|RING|HALO|STAR|4.2|0.3|1.0")));
        String skills = new String(resource("skill-presentations.psv").readAllBytes(), StandardCharsets.UTF_8);
        EffectCatalog base = EffectCatalog.load(resource("effects.psv"));
        // reid_slash is shipped with mode none; claiming modes for it is refused.
        assertThrows(IOException.class, () -> SkillPresentationCatalog.load(
                text(skills.replace("reid_slash|reid_slash|SYSTEM|none", "reid_slash|reid_slash|SYSTEM|modes")), base));
        // Deleting the void_tempo row is refused, so every base art must have a presentation.
        assertThrows(IOException.class, () -> SkillPresentationCatalog.load(
                text(skills.replace("void_tempo|void_tempo|MAGIC_ORIGINAL|none\n", "")), base));
    }

    @Test
    void soundToolsWriteTheirWaves(@TempDir Path dir) throws Exception {
        SoundbankExporter.main(new String[] {dir.resolve("bank").toString()});
        OriginalSoundSynthesis.main(new String[] {dir.resolve("synth").toString()});
        assertEquals(45, count(dir.resolve("bank"), ".wav"));
        assertEquals(5, count(dir.resolve("synth"), ".wav"));
    }

    @Test
    void storyboardToolsDrawTheirPictures(@TempDir Path dir) throws Exception {
        StoryboardRenderer.main(new String[] {dir.resolve("board").toString()});
        SovereignStoryboard.main(new String[] {dir.resolve("sovereign").toString()});
        assertEquals(960, ImageIO.read(new File(dir.toFile(), "board/reid_slash-still.png")).getWidth());
        assertTrue(count(dir.resolve("board"), ".png") >= 5);
        assertEquals(11, count(dir.resolve("sovereign"), ".png"));
    }

    /**
     * Walks to depth 1 only, so files in subfolders are not counted; the stream is closed because
     * Files.walk keeps directory handles open.
     */
    private static long count(Path folder, String suffix) throws IOException {
        try (Stream<Path> files = Files.walk(folder, 1)) {
            return files.filter(p -> p.getFileName().toString().endsWith(suffix)).count();
        }
    }
}
