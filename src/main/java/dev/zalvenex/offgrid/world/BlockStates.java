/*
 * Forwards removal, move and placement notices to the states involved. Every method returns at
 * once when the level's method_8608 is true.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3829;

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
	public static void removed(class_2680 oldState, class_1937 level, class_2338 pos, class_2680 newState, @Nullable class_2586 blockEntity) {
		if (level.method_8608()) {
			return;
		}
		// The final argument is false here, whereas moved passes true.
		oldState.method_26197(level, pos, newState, false);
	}
	
	/**
	 * Reports that a state is being moved out of the level, leaving air
	 * behind.
	 */
	public static void moved(class_2680 oldState, class_1937 level, class_2338 pos, @Nullable class_2586 blockEntity) {
		if (level.method_8608()) {
			return;
		}
		class_3829.method_16825(blockEntity);
		// Clear the block entity's contents first, then report the removal as
		// a move.
		oldState.method_26197(level, pos, class_2246.field_10124.method_9564(), true);
	}
	
	/**
	 * Reports that a state has been placed into the level.
	 */
	public static void placed(class_2680 newState, class_1937 level, class_2338 pos, class_2680 oldState) {
		if (level.method_8608()) {
			return;
		}
		// The old state is passed along so the new state can tell what it replaced.
		newState.method_26182(level, pos, oldState, false);
	}
	
}
