/*
 * Starts one Fabric client with its integrated server for the whole class. The tests feed it
 * console lines and check overlays on both the client and the server level, and in the vertices of
 * the compiled frame. All tests share the one world, so each works at its own coordinates (1, 3,
 * 5, 7 and 9 on x and z) to keep clear of the others. console clears the captured output first, so
 * each call returns only what its own lines printed.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.fabric.FabricClientMain;

/** Jobs 7 (client side), 15 and 17 on the Fabric client start, joined to its integrated server. */
class ClientTest {
    /**
     * Holds every line the client prints; console resets it before each batch.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Started once in join and shared by every test, which is why positions must not overlap.
     */
    private static StandInClient client;

    @BeforeAll
    static void join() {
        System.setProperty("fabric.stub.gameDir", FabricGame.newGameDir().toString());
        // tints, as a mod's colour providers would: the slabs' faces then carry tint index 0
        ColorProviderRegistry.BLOCK.register((state, level, pos, tint) -> 0x00FF00, Blocks.OAK_SLAB);
        // The colours are 0x00FF00 for oak and 0xFF0000 for cobblestone. The last test expects
        // them back as opaque ARGB, 0xFF00FF00 and 0xFFFF0000.
        ColorProviderRegistry.BLOCK.register((state, level, pos, tint) -> 0xFF0000, Blocks.COBBLESTONE_SLAB);
        client = FabricClientMain.start(FabricGame.newGameDir().resolve("world"), new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    private List<String> console(String... lines) {
        // Without the reset, lines from earlier tests would show up in this result.
        output.reset();
        for (String line : lines) {
            // The game ticks once before each line, so what the previous line caused on the server
            // has a tick to happen before the next one runs.
            client.tick();
            client.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private ClientLevel clientLevel() {
        return client.minecraft().level;
    }

    private List<BlockState> overlays(Level level, BlockPos host) {
        // Reads the cell's overlays on the given side and keeps only their block states, in stored
        // order.
        return Cells.overlays(level, host).stream().map(Overlay::getState).toList();
    }

    /** The vertices the last frame drew at a position for a block. */
    private List<BufferBuilder.Vertex> drawn(BlockPos pos, BlockState block) {
        // Walks every compiled section and every render layer's vertex list. It keeps vertices
        // whose blockPos equals pos and whose block is the very state given, compared with ==
        // because block states are shared instances.
        return client.minecraft().levelRenderer.getCompiledSections().stream()
                .flatMap(section -> section.renderedLayers.values().stream()).flatMap(List::stream)
                .filter(vertex -> pos.equals(vertex.blockPos) && vertex.block == block).toList();
    }

    @Test
    void aCellFromTheServerShowsOnTheClientAndInTheFrame() {
        BlockPos host = new BlockPos(1, 64, 1);
        client.server().overworld().setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
        // Both the slab and the overlay are placed on the server only; the client learns of them
        // through the ticks in console.
        Overlays.add(client.server().overworld(), host, Blocks.LANTERN.defaultBlockState(), new Vec3(0, 0.5, 0), null);
        List<String> frame = console("frame");
        assertEquals(List.of(Blocks.LANTERN.defaultBlockState()), overlays(clientLevel(), host));
        // The printed frame line gives the position, the state, the cutout layer and 12 quads; the
        // whole frame is the failure message.
        assertTrue(frame.contains("  1, 64, 1: Block{minecraft:lantern}[hanging=false,waterlogged=false] cutout: 12 quad(s)"), String.join("\n", frame));
    }

    @Test
    void usingALeverOverlayFlipsItAndNotItsHost() {
        // The slab goes on top of 3 63 3 and so fills 3 64 3 as a bottom slab. The lever is used
        // onto its top. The empty hand then aims at y 0.55, just above the slab's top at 0.5,
        // where the lever sits.
        console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:lever 3 64 3 up 0.5 0.5 0.5", "player use minecraft:air 3 64 3 up 0.5 0.55 0.5");
        BlockPos host = new BlockPos(3, 64, 3);
        // Both the client and the server level must agree on the flip and on the untouched slab.
        for (Level level : List.of(clientLevel(), client.server().overworld())) {
            assertEquals(true, overlays(level, host).get(0).getValue(LeverBlock.POWERED));
            assertEquals(Blocks.STONE_SLAB.defaultBlockState(), level.getBlockState(host));
        }
    }

    @Test
    void breakingAnOverlayRemovesItAloneAndDropsIt() {
        // The break aims at y 0.6, above the slab's top at 0.5, so it hits the torch overlay and
        // not the host.
        List<String> printed = console("player use minecraft:stone_slab 5 63 5 up", "player use minecraft:torch 5 64 5 up 0.5 0.5 0.5",
                "player break 5 64 5 up 0.5 0.6 0.5");
        BlockPos host = new BlockPos(5, 64, 5);
        for (Level level : List.of(clientLevel(), client.server().overworld())) {
            assertEquals(List.of(), overlays(level, host));
            assertEquals(Blocks.STONE_SLAB.defaultBlockState(), level.getBlockState(host));
        }
        // The dropped torch item is the last line printed by this batch.
        assertEquals("+ item 1 minecraft:torch at 5.5, 65.0, 5.5", printed.get(printed.size() - 1));
    }

    @Test
    void aBlockloggedFenceIsDrawnOnlyAboveTheSlab() {
        // The fence is used into the space left above a bottom slab, so it becomes an overlay of
        // that slab.
        console("player use minecraft:stone_slab 7 63 7 up", "player use minecraft:oak_fence 7 64 7 up 0.5 0.5 0.5", "frame");
        BlockPos host = new BlockPos(7, 64, 7);
        List<BufferBuilder.Vertex> fence = drawn(host, Cells.overlays(clientLevel(), host).get(0).getState());
        // Twenty vertices at four per quad make five faces.
        assertEquals(20, fence.size());
        // vertices are relative to the section's origin at y 64
        assertEquals(0.5F, fence.stream().map(vertex -> vertex.y).min(Float::compare).orElseThrow(), 1.0E-6F);
    }

    @Test
    void aMixedSlabsUpperHalfIsTintedByItsOwnColour() {
        // The cobblestone slab fills the free upper half of the oak slab, making one block with
        // two slabs.
        console("player use minecraft:oak_slab 9 63 9 up", "player use minecraft:cobblestone_slab 9 64 9 up 0.5 0.5 0.5", "frame");
        BlockPos pos = new BlockPos(9, 64, 9);
        List<BufferBuilder.Vertex> slab = drawn(pos, clientLevel().getBlockState(pos));
        // Vertices above 0.5 belong to the cobblestone half and must carry its red.
        assertTrue(slab.stream().filter(vertex -> vertex.y > 0.5F).allMatch(vertex -> vertex.color == 0xFFFF0000));
        // Vertices below 0.5 belong to the oak half and must carry its green.
        assertTrue(slab.stream().filter(vertex -> vertex.y < 0.5F).allMatch(vertex -> vertex.color == 0xFF00FF00));
        // Without this check, the two allMatch checks above would pass on an empty list.
        assertTrue(slab.stream().anyMatch(vertex -> vertex.y > 0.5F) && slab.stream().anyMatch(vertex -> vertex.y < 0.5F));
    }
}
