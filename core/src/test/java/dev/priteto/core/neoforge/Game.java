package dev.priteto.core.neoforge;

import java.nio.file.Files;
import java.nio.file.Path;
import standin.StandInHost;

/**
 * The one stand-in game of the test JVM: the mod keeps static state, as it does in a real game, so
 * every test plays in this one. Its client preferences file is written before the start.
 */
final class Game {
    static final Path DIRECTORY;
    static final StandInHost HOST;

    static {
        try {
            DIRECTORY = Files.createTempDirectory("pandenomiumcore-game");
            Files.createDirectories(DIRECTORY.resolve("config"));
            Files.writeString(DIRECTORY.resolve("config/pandenomiumcore-client.properties"), "graphics.quality=HIGH\n");
            HOST = StandInHost.start(DIRECTORY.toFile());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Game() {
    }
}
