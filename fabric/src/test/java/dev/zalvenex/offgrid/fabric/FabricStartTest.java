/*
 * Boots the Fabric server entry point in a fresh game directory with two console commands fed in
 * on standard input, and captures what it prints. It then checks the console replies, the registry
 * entries for the mixed slab block and block entity type, and the config and chunk files written
 * under the game directory.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.Offgrid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.Test;

import standin.fabric.FabricServerMain;

/** Job 1: the README's Fabric start registers the mod's content and answers on its console. */
class FabricStartTest {
    @Test
    void theStartRegistersTheModAndRunsTheConsole() throws Exception {
        Path gameDir = FabricGame.newGameDir();
        // The game directory is passed through a system property set before main runs. It is not
        // cleared afterwards, so later tests in the same JVM see it until they set their own.
        System.setProperty("fabric.stub.gameDir", gameDir.toString());
        // The real streams are kept so the finally block can restore them even if main throws;
        // without that, later tests would read from the spent byte stream and print into this
        // buffer.
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // Each command ends in a newline so it is read as its own console line. Nothing is
            // placed at 0 64 0, so the inspect reply is the no-cell message.
            System.setIn(new ByteArrayInputStream("player join\noffgrid inspect 0 64 0\n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
            // The world folder inside the game directory is main's only argument. The assertions
            // below run only once main returns after its input runs out.
            FabricServerMain.main(new String[] {gameDir.resolve("world").toString()});
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        String printed = output.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("Player joined the game"), printed);
        assertTrue(printed.contains("No off-grid cell at 0, 64, 0"), printed);
        assertNotNull(BuiltInRegistries.BLOCK.get(Offgrid.id("mixed_slab")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(Offgrid.id("mixed_slab")));
        assertTrue(Files.exists(gameDir.resolve("config/offgrid/common.toml")));
        // The chunk file for chunk 0,0 is looked for under the world folder handed to main.
        assertTrue(Files.exists(gameDir.resolve("world/chunks/c.0.0.nbt")));
    }
}
