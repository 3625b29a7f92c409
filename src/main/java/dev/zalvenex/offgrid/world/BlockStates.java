/*
 * Forwards removal, move and placement notices to the states involved. Every method returns at
 * once when the level's isClientSide is true.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.Clearable;

import org.jetbrains.annotations.Nullable;

/**
 * Reports state removals, moves and placements to the states involved, on
 * the server only.
 */
public final class BlockStates {
	
	private BlockStates() {}
	
	/**
	 * Reports that a state has been replaced by another in the level.
	 */
	public static void removed(BlockState oldState, Level level, BlockPos pos, BlockState newState, @Nullable BlockEntity blockEntity) {
		if (level.isClientSide()) {
			return;
		}
		// The final argument is false here, whereas moved passes true.
		oldState.onRemove(level, pos, newState, false);
	}
	
	/**
	 * Reports that a state is being moved out of the level, leaving air
	 * behind.
	 */
	public static void moved(BlockState oldState, Level level, BlockPos pos, @Nullable BlockEntity blockEntity) {
		if (level.isClientSide()) {
			return;
		}
		Clearable.tryClear(blockEntity);
		// Clear the block entity's contents first, then report the removal as
		// a move.
		oldState.onRemove(level, pos, Blocks.AIR.defaultBlockState(), true);
	}
	
	/**
	 * Reports that a state has been placed into the level.
	 */
	public static void placed(BlockState newState, Level level, BlockPos pos, BlockState oldState) {
		if (level.isClientSide()) {
			return;
		}
		// The old state is passed along so the new state can tell what it replaced.
		newState.onPlace(level, pos, oldState, false);
	}
	
}
