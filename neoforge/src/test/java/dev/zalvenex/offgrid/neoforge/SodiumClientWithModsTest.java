package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.neoforge.NeoForgeClientMain;

/** Job 20 on the NeoForge client, with Sodium present: its sections hold the overlays and a block off the grid at its offset. */
class SodiumClientWithModsTest {
    @Test
    void itsSectionsHoldOverlaysAndMoveABlockOffTheGrid() {
        System.setProperty("fml.stub.gameDir", NeoForgeGame.newGameDir().toString());
        StandInClient client = NeoForgeClientMain.start(NeoForgeGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        for (String line : List.of("player use minecraft:oak_stairs 10 63 10 up", "player use minecraft:torch 10 64 10 up 0.5 1.0 0.8",
                "player use minecraft:stone_slab 3 63 3 up", "player use minecraft:lantern 3 64 3 up 0.5 0.5 0.5", "frame")) {
            client.tick();
            client.handle(line);
        }
        assertFalse(drawn(client, new BlockPos(3, 64, 3), Blocks.LANTERN).isEmpty());
        // the torch, 4/16 wide around the block's middle, moved 4/16 south by its cell's offset
        List<BufferBuilder.Vertex> torch = drawn(client, new BlockPos(10, 65, 10), Blocks.TORCH);
        assertEquals(10 + 10 / 16.0, torch.stream().mapToDouble(vertex -> vertex.z).min().orElseThrow(), 1.0E-4);
        assertEquals(10 + 14 / 16.0, torch.stream().mapToDouble(vertex -> vertex.z).max().orElseThrow(), 1.0E-4);
    }

    private static List<BufferBuilder.Vertex> drawn(StandInClient client, BlockPos pos, Block block) {
        return client.minecraft().levelRenderer.getCompiledSections().stream()
                .flatMap(section -> section.renderedLayers.values().stream()).flatMap(List::stream)
                .filter(vertex -> pos.equals(vertex.blockPos) && vertex.block.is(block)).toList();
    }
}
