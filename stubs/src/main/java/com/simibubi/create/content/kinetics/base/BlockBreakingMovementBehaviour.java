// Stand-in for Create's BlockBreakingMovementBehaviour: a drill breaking the blocks its contraption comes to.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockBreakingMovementBehaviour implements MovementBehaviour {
    @Override
    public void visitNewPosition(MovementContext context, BlockPos pos) {
        Level world = context.world;
        if (world.isClientSide() || !canBreak(world, pos, world.getBlockState(pos))) return;
        context.data.putLong("BreakingPos", pos.asLong());
        context.data.putInt("Progress", 0);
    }

    @Override
    public void tick(MovementContext context) {
        if (!context.data.contains("BreakingPos")) return;
        Level world = context.world;
        BlockPos pos = BlockPos.of(context.data.getLong("BreakingPos"));
        BlockState state = world.getBlockState(pos);
        if (!canBreak(world, pos, state)) {
            context.data.remove("BreakingPos");
            return;
        }
        int progress = context.data.getInt("Progress") + 1;
        // Breaks after the hardness times ten ticks, at least one, whatever the speed; Create's
        // drill scales its progress by the contraption's speed. Hardness 1.5 takes 15 ticks, and
        // hardness 0 breaks on the first tick.
        if (progress < Math.max(1, state.getDestroySpeed(world, pos) * 10)) {
            context.data.putInt("Progress", progress);
            return;
        }
        context.data.remove("BreakingPos");
        destroyBlock(context, pos);
    }

    public boolean canBreak(Level world, BlockPos breakingPos, BlockState state) {
        return !state.isAir() && !(state.getBlock() instanceof LiquidBlock) && state.getDestroySpeed(world, breakingPos) >= 0;
    }

    protected void destroyBlock(MovementContext context, BlockPos breakingPos) {
        Level world = context.world;
        BlockState state = world.getBlockState(breakingPos);
        if (world instanceof ServerLevel server) {
            for (ItemStack stack : Block.getDrops(state, server, breakingPos, world.getBlockEntity(breakingPos))) dropItem(context, stack);
        }
        world.levelEvent(2001, breakingPos, Block.getId(state));
        world.removeBlock(breakingPos, false);
    }
}
