/*
 * Test helper that makes a temporary game folder, starts a server on it with the Fabric server
 * entry point, and keeps the console output in memory. start(Path) lets a test start again on an
 * existing folder to read back what was saved. console ticks the server before each line and
 * returns only the lines printed during that call.
 */
package dev.zalvenex.offgrid.fabric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.fabric.FabricServerMain;
import standin.server.StandInServer;

/** The Fabric start on the stand-in server, in a fresh game folder, with its console output kept for reading. */
final class FabricGame {
    /**
     * Kept so a test can start a second game on the same saved folder.
     */
    final Path gameDir;
    final StandInServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private FabricGame(Path gameDir) {
        this.gameDir = gameDir;
        // This is a process-wide property, so the last game built decides its value.
        System.setProperty("fabric.stub.gameDir", gameDir.toString());
        // The world lives under gameDir/world, and the print stream flushes on each line into
        // output.
        this.server = new StandInServer(gameDir.resolve("world"), new FabricServerMain(), new PrintStream(this.output, true, StandardCharsets.UTF_8));
    }

    static Path newGameDir() {
        try {
            // Each call makes a new folder; nothing here deletes it.
            return Files.createTempDirectory("offgrid-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static FabricGame start() {
        return start(newGameDir());
    }

    static FabricGame start(Path gameDir) {
        FabricGame game = new FabricGame(gameDir);
        game.server.start();
        return game;
    }

    /** Runs console lines and returns what they printed. */
    List<String> console(String... lines) {
        // Without the reset, output from earlier calls would show up in this result.
        this.output.reset();
        for (String line : lines) {
            this.server.tickServer();
            this.server.handle(line);
        }
        return this.output.toString(StandardCharsets.UTF_8).lines().toList();
    }
}
