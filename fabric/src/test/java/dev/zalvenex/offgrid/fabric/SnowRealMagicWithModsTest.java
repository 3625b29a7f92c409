package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import snownee.snow.Hooks;

/** Job 20 with Snow Real Magic present: a block it covers with snow stays itself, the snow kept as a layer in its cell. */
class SnowRealMagicWithModsTest {
    @Test
    void aFenceSnowRealMagicCoversKeepsItsSnowAsALayer() {
        FabricGame game = FabricGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos pos = new BlockPos(4, 64, 4);
        game.console("player use minecraft:snow 4 63 4 up", "player use minecraft:oak_fence 4 64 4 up 0.5 0.1 0.5");
        BlockState fence = level.getBlockState(pos);
        // snow falls on it, as Snow Real Magic lets it
        Hooks.convert(level, pos, fence, 2, 3);
        game.console("offgrid inspect 4 64 4");
        assertEquals(fence, level.getBlockState(pos));
        assertEquals(List.of(Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 3)), Cells.overlays(level, pos).stream().map(Overlay::getState).toList());
    }
}
