/*
 * Starts a client, ticks before feeding each console line, and then collects the line vertices
 * drawn in the last frame. The lines place a slab, stand a torch on its top, aim at the torch and
 * render a frame. The checks require all vertices to be white and the lines' height and width to
 * match the torch's box rather than the slab's.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.client.renderer.RenderType;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.fabric.FabricClientMain;

/** Job 20, with Resourceful Lib present on the client: its highlight of an overlay aimed at is the overlay's. */
class ResourcefulLibClientWithModsTest {
    @Test
    void itsHighlightIsDrawnForTheOverlayAimedAt() {
        System.setProperty("fabric.stub.gameDir", FabricGame.newGameDir().toString());
        StandInClient client = FabricClientMain.start(FabricGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        for (String line : List.of("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5",
                "player use minecraft:air 3 64 3 up 0.5 0.55 0.5", "frame")) {
            // Ticking before each line lets the previous line's changes reach the client first.
            client.tick();
            client.handle(line);
        }
        List<BufferBuilder.Vertex> lines = client.minecraft().renderBuffers().bufferSource().drawn(RenderType.lines());
        assertFalse(lines.isEmpty());
        // Resourceful Lib's white lines, around the torch standing on the slab's top (10/16 high, 4/16 wide), not the slab
        assertTrue(lines.stream().allMatch(vertex -> vertex.color == 0xFFFFFFFF));
        assertEquals(0.625F, extent(lines, vertex -> vertex.y), 1.0E-4F);
        assertEquals(0.25F, extent(lines, vertex -> vertex.x), 1.0E-4F);
    }

    /**
     * The extent is the maximum minus the minimum of one coordinate over all vertices; orElseThrow
     * cannot fire on an empty list here because the list is checked for emptiness first.
     */
    private static float extent(List<BufferBuilder.Vertex> vertices, ToDoubleFunction<BufferBuilder.Vertex> axis) {
        return (float) (vertices.stream().mapToDouble(axis).max().orElseThrow() - vertices.stream().mapToDouble(axis).min().orElseThrow());
    }
}
