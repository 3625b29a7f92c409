// Stand-in for Minecraft's NaturalSpawner: where a mob may appear.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** A space a mob can stand in: no full collision, no power source, no fluid, nothing that forbids spawning or hurts. */
    public static boolean isValidEmptySpawnBlock(BlockGetter level, BlockPos pos, BlockState state, FluidState fluid, EntityType<?> type) {
        if (Block.isShapeFullBlock(state.getCollisionShape(level, pos))) return false;
        if (state.isSignalSource() || !fluid.isEmpty()) return false;
        if (state.is(BlockTags.PREVENT_MOB_SPAWNING_INSIDE)) return false;
        return !type.isBlockDangerous(state);
    }
}
