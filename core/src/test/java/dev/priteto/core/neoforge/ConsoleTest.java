package dev.priteto.core.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.priteto.core.ClientPreferences;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start command as a user runs it: a new game, typed lines on standard input.
 */
class ConsoleTest {
    @Test
    void consoleOpensTheGuiAndTheFirstFrameWritesThePreferences(@TempDir Path dir) throws Exception {
        // Output and errors are merged, so a failure message shows the whole console log.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.StandInHost", dir.resolve("game").toString())
                .redirectErrorStream(true).start();
        String shot = dir.resolve("gui.png").toString();
        game.getOutputStream().write(("/pandenomiumcore gui evolution\ntick 2\nclick EVOLVE\ntick 2\nscreenshot " + shot
                + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        // Closing stdin lets the game read to the end of its input; readAllBytes then waits until
        // the process ends.
        game.getOutputStream().close();
        String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, game.waitFor(), output);
        assertTrue(output.contains("command returned 1"), output);
        assertTrue(output.contains("frame 4: vertices {}; sounds []; camera FIRST_PERSON yaw 0.00"), output);
        assertTrue(output.contains("screen \"ASCENSION | PATH OF THE SOVEREIGN\" [Potential Evolutions: Arcane Ascension] [EVOLVE] [RETURN]"), output);
        assertEquals(480, ImageIO.read(new File(shot)).getWidth());
        Path preferences = dir.resolve("game/config/pandenomiumcore-client.properties");
        // The game folder starts empty, so the preferences written on the first frame must equal
        // the defaults, whose quality is BALANCED.
        assertEquals(ClientPreferences.defaults(), ClientPreferences.load(preferences));
        assertTrue(Files.readString(preferences).contains("graphics.quality=BALANCED"));
    }
}
