/*
 * Uses a cobblestone wall into the space above a slab, so the level still reports the slab there
 * and the wall exists only as an overlay. It then adds a Connectible Chains knot at that position
 * and runs one server tick. The knot is still present after the tick, with a scale of 1.5.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.evandev.connectiblechains.entity.ChainKnotEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 20, with Connectible Chains present: a chain knot on a wall blocklogged into a slab holds, sized to the wall. */
class ConnectibleChainsWithModsTest {
    @Test
    void aChainKnotOnAWallOverlaySurvivesAtTheWallsSize() {
        FabricGame game = FabricGame.start();
        game.console("player use minecraft:stone_slab 7 63 7 up", "player use minecraft:cobblestone_wall 7 64 7 up 0.5 0.5 0.5");
        ServerLevel level = game.server.overworld();
        BlockPos pos = new BlockPos(7, 64, 7);
        // The block state is still the slab; the wall is held in the cell alone.
        assertEquals(Blocks.STONE_SLAB.defaultBlockState(), level.getBlockState(pos));
        ChainKnotEntity knot = new ChainKnotEntity(level, pos);
        level.addFreshEntity(knot);
        // One tick gives the knot its chance to check its support, so a removal would show here.
        game.server.tickServer();
        assertFalse(knot.isRemoved());
        assertEquals(1.5F, knot.getKnotScale());
    }
}
