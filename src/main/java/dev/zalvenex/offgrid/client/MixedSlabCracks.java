/*
 * Picks which half of a mixed slab a breaking crack is drawn on and returns that half's state. It
 * returns the given state when the block isn't a mixed slab, there's no player, or the half is
 * missing.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;

public final class MixedSlabCracks {
    private MixedSlabCracks() {
    }

    public static BlockState half(BlockState state, BlockGetter world, BlockPos pos) {
        if (!(state.getBlock() instanceof MixedSlabBlock)) return state;

        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return state;

        boolean second;
        // When the crosshair hit lies on this block, the hit decides the half; otherwise
        // MixedSlabs.targetsSecond decides from the player.
        if (client.hitResult instanceof BlockHitResult hit && hit.getBlockPos().equals(pos)) {
            second = MixedSlabs.targetsSecond(hit, pos, state.getValue(MixedSlabBlock.AXIS));
        } else {
            second = MixedSlabs.targetsSecond(client.player, pos, state.getValue(MixedSlabBlock.AXIS));
        }

        BlockState half = MixedSlabs.half(world, pos, second);
        return half == null ? state : half;
    }
}
