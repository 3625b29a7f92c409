/*
 * Starts a NeoForge client and gives Iris's rendering settings a block-id map in which only the
 * default lantern state has id 42. It places a lantern as an overlay on a stone slab and renders a
 * frame. It then gathers the compiled vertices at the host position whose block is a lantern and
 * requires every one of them to carry id 42.
 */
package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.blaze3d.vertex.BufferBuilder;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.neoforge.NeoForgeClientMain;

/** Job 20 on the NeoForge client, with Iris and Sodium present: an overlay's vertices carry the block id a shader pack gives its state. */
class IrisClientWithModsTest {
    @Test
    void anOverlaysVerticesCarryItsShaderPackBlockId() {
        System.setProperty("fml.stub.gameDir", NeoForgeGame.newGameDir().toString());
        StandInClient client = NeoForgeClientMain.start(NeoForgeGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        // the block ids of a loaded shader pack
        Object2IntMap<BlockState> ids = new Object2IntOpenHashMap<>();
        // Only the default lantern state is mapped, so the overlay's state must be exactly that
        // state for its vertices to get 42.
        ids.put(Blocks.LANTERN.defaultBlockState(), 42);
        WorldRenderingSettings.INSTANCE.setBlockStateIds(ids);
        // The lantern is used on the bottom slab's top face inside the same block, so it becomes
        // an overlay hosted at 3,64,3, and "frame" then builds the sections holding it.
        for (String line : List.of("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:lantern 3 64 3 up 0.5 0.5 0.5", "frame")) {
            client.tick();
            client.handle(line);
        }
        BlockPos host = new BlockPos(3, 64, 3);
        List<BufferBuilder.Vertex> lantern = client.minecraft().levelRenderer.getCompiledSections().stream()
                .flatMap(section -> section.renderedLayers.values().stream()).flatMap(List::stream)
                .filter(vertex -> host.equals(vertex.blockPos) && vertex.block.is(Blocks.LANTERN)).toList();
        // An empty result is rejected on its own line; after that, the distinct ids must be
        // exactly [42], so a single vertex with any other id would add a second value and fail.
        assertFalse(lantern.isEmpty());
        assertEquals(List.of(42), lantern.stream().map(vertex -> vertex.blockId).distinct().toList());
    }
}
