/*
 * Starts a client, places a stair and puts a torch on its high step, then renders a frame. It
 * collects every vertex in the compiled sections that belongs to the torch at (10, 65, 10) and
 * checks the z range those vertices span.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.fabric.FabricClientMain;

/** Job 20, with Sodium present on the client: its block renderer draws a block placed off the grid at its offset. */
class SodiumClientWithModsTest {
    @Test
    void itsRendererMovesABlockOffTheGrid() {
        System.setProperty("fabric.stub.gameDir", FabricGame.newGameDir().toString());
        StandInClient client = FabricClientMain.start(FabricGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        // Ticking before each line lets the previous placement reach the client before the next
        // line and the frame.
        for (String line : List.of("player use minecraft:oak_stairs 10 63 10 up", "player use minecraft:torch 10 64 10 up 0.5 1.0 0.8", "frame")) {
            client.tick();
            client.handle(line);
        }
        BlockPos torch = new BlockPos(10, 65, 10);
        // Vertices are flattened from every compiled section and render layer, then narrowed to
        // the torch's block position and block, so the stair's vertices are left out.
        List<BufferBuilder.Vertex> drawn = client.minecraft().levelRenderer.getCompiledSections().stream()
                .flatMap(section -> section.renderedLayers.values().stream()).flatMap(List::stream)
                .filter(vertex -> torch.equals(vertex.blockPos) && vertex.block.is(Blocks.TORCH)).toList();
        assertFalse(drawn.isEmpty());
        // the torch, 4/16 wide around the block's middle, moved 4/16 south by its cell's offset
        assertEquals(10 + 10 / 16.0, drawn.stream().mapToDouble(vertex -> vertex.z).min().orElseThrow(), 1.0E-4);
        assertEquals(10 + 14 / 16.0, drawn.stream().mapToDouble(vertex -> vertex.z).max().orElseThrow(), 1.0E-4);
    }
}
