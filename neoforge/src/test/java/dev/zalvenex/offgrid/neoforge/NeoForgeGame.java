/*
 * Wraps one NeoForge server in a fresh temporary folder. The constructor points the
 * fml.stub.gameDir property at that folder and builds the server, and start then starts it.
 * console ticks the server before each command and returns the lines printed since the call began.
 */
package dev.zalvenex.offgrid.neoforge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.neoforge.NeoForgeServerMain;
import standin.server.StandInServer;

/** The NeoForge start on the stand-in server, in a fresh game folder, with its console output kept for reading. */
final class NeoForgeGame {
    final Path gameDir;
    final StandInServer server;
    /**
     * Receives everything the server prints; console clears it before running its lines.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private NeoForgeGame(Path gameDir) {
        this.gameDir = gameDir;
        // Set before the server is constructed; the property is process-wide, so the most recently
        // built game decides its value.
        System.setProperty("fml.stub.gameDir", gameDir.toString());
        this.server = new StandInServer(gameDir.resolve("world"), new NeoForgeServerMain(), new PrintStream(this.output, true, StandardCharsets.UTF_8));
    }

    static Path newGameDir() {
        try {
            return Files.createTempDirectory("offgrid-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static NeoForgeGame start() {
        return start(newGameDir());
    }

    /**
     * Taking a folder lets a test start a second game over a world already saved there, as the
     * chunk-saving test does.
     */
    static NeoForgeGame start(Path gameDir) {
        NeoForgeGame game = new NeoForgeGame(gameDir);
        game.server.start();
        return game;
    }

    /** Runs console lines and returns what they printed. */
    List<String> console(String... lines) {
        this.output.reset();
        for (String line : lines) {
            this.server.tickServer();
            this.server.handle(line);
        }
        return this.output.toString(StandardCharsets.UTF_8).lines().toList();
    }
}
