/*
 * Starts one shared NeoForge client with tint handlers for oak and cobblestone slabs, and runs
 * console lines through a helper that ticks before each line and collects what was printed. One
 * test places a torch and a fence as overlays on stone slabs, renders a frame and checks the
 * printed torch quads and the fence's vertices. The other stacks a cobblestone slab over an oak
 * slab into a mixed slab and checks each half's vertex colour. Vertices are found by filtering
 * every compiled section's rendered layers by block position.
 */
package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.neoforge.NeoForgeClientMain;

/** Job 17 on the NeoForge client start: overlays drawn through AddSectionGeometryEvent, and the mixed slab's model. */
class NeoForgeClientTest {
    /**
     * Shared by both tests; console resets it first, so each call returns only the lines printed
     * during that call.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static StandInClient client;

    @BeforeAll
    static void join() {
        System.setProperty("fml.stub.gameDir", NeoForgeGame.newGameDir().toString());
        client = NeoForgeClientMain.start(NeoForgeGame.newGameDir().resolve("world"), new PrintStream(output, true, StandardCharsets.UTF_8));
        // tints, as a mod's colour handlers would: the slabs' faces then carry tint index 0
        Minecraft.getInstance().getBlockColors().register((state, level, pos, tint) -> 0x00FF00, Blocks.OAK_SLAB);
        // Red for cobblestone; with full alpha, these match the 0xFFFF0000 and 0xFF00FF00 vertex
        // colours that the mixed slab test expects.
        Minecraft.getInstance().getBlockColors().register((state, level, pos, tint) -> 0xFF0000, Blocks.COBBLESTONE_SLAB);
    }

    private List<String> console(String... lines) {
        output.reset();
        for (String line : lines) {
            client.tick();
            client.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /**
     * Collects vertices at pos from every layer of every compiled section, and callers narrow them
     * further by block.
     */
    private List<BufferBuilder.Vertex> drawn(BlockPos pos) {
        return client.minecraft().levelRenderer.getCompiledSections().stream()
                .flatMap(section -> section.renderedLayers.values().stream()).flatMap(List::stream)
                .filter(vertex -> pos.equals(vertex.blockPos)).toList();
    }

    @Test
    void overlaysAreAddedToTheirSectionAndABlocklogIsCutAboveItsHost() {
        List<String> frame = console("player use minecraft:stone_slab 1 63 1 up", "player use minecraft:torch 1 64 1 up 0.5 0.5 0.5",
                "player use minecraft:stone_slab 3 63 3 up", "player use minecraft:oak_fence 3 64 3 up 0.5 0.5 0.5", "frame");
        assertTrue(frame.contains("  1, 64, 1: Block{minecraft:torch} cutout: 6 quad(s)"), String.join("\n", frame));
        List<BufferBuilder.Vertex> fence = drawn(new BlockPos(3, 64, 3)).stream().filter(vertex -> vertex.block.is(Blocks.OAK_FENCE)).toList();
        // Besides the count of 20 vertices, the lowest fence vertex must sit at y 0.5, the slab's
        // top, so no part of the fence is drawn inside the slab.
        assertEquals(20, fence.size());
        assertEquals(0.5F, fence.stream().map(vertex -> vertex.y).min(Float::compare).orElseThrow(), 1.0E-6F);
    }

    @Test
    void aMixedSlabsUpperHalfIsTintedByItsOwnColour() {
        console("player use minecraft:oak_slab 5 63 5 up", "player use minecraft:cobblestone_slab 5 64 5 up 0.5 0.5 0.5", "frame");
        BlockPos pos = new BlockPos(5, 64, 5);
        BlockState mixed = client.minecraft().level.getBlockState(pos);
        List<BufferBuilder.Vertex> slab = drawn(pos).stream().filter(vertex -> vertex.block == mixed).toList();
        // Vertices above 0.5 belong to the upper cobblestone half and must be red, while those
        // below belong to the oak half and must be green; vertices at exactly 0.5 are not checked.
        assertTrue(slab.stream().filter(vertex -> vertex.y > 0.5F).allMatch(vertex -> vertex.color == 0xFFFF0000));
        assertTrue(slab.stream().filter(vertex -> vertex.y < 0.5F).allMatch(vertex -> vertex.color == 0xFF00FF00));
        // This keeps both allMatch checks above from passing on an empty set of vertices.
        assertTrue(slab.stream().anyMatch(vertex -> vertex.y > 0.5F) && slab.stream().anyMatch(vertex -> vertex.y < 0.5F));
    }
}
