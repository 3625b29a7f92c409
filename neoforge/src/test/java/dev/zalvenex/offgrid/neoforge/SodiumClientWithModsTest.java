/*
 * Starts a NeoForge client and uses a stone slab, then a lantern on the slab's top inside the same
 * block, so the lantern becomes an overlay at 3,64,3. After rendering a frame, it requires some
 * vertex at that position in the compiled sections to belong to a lantern.
 */
package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.neoforge.NeoForgeClientMain;

/** Job 20 on the NeoForge client, with Sodium present: the sections it builds hold the overlays, drawn through its vertex consumers. */
class SodiumClientWithModsTest {
    @Test
    void itsSectionsHoldTheOverlays() {
        System.setProperty("fml.stub.gameDir", NeoForgeGame.newGameDir().toString());
        StandInClient client = NeoForgeClientMain.start(NeoForgeGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        // Each line gets a tick first, and "frame" comes last so the sections are built after both
        // placements.
        for (String line : List.of("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:lantern 3 64 3 up 0.5 0.5 0.5", "frame")) {
            client.tick();
            client.handle(line);
        }
        BlockPos host = new BlockPos(3, 64, 3);
        assertTrue(client.minecraft().levelRenderer.getCompiledSections().stream()
                .flatMap(section -> section.renderedLayers.values().stream()).flatMap(List::stream)
                .anyMatch(vertex -> host.equals(vertex.blockPos) && vertex.block.is(Blocks.LANTERN)));
    }
}
