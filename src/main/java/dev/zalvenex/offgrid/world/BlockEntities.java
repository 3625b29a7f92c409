/*
 * Saves and loads block entity data through the level's registries, and tracks a block entity
 * marked as viewed in Scope.VIEWED_ENTITY for the length of an action. The position lookups let
 * other code ask whether the entity in view stands at a given spot.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.core.HolderLookup;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for viewing, saving and loading block entities.
 */
public final class BlockEntities {
	
	private BlockEntities() {}
	
	/**
	 * The block entity being viewed, if it is at the given position.
	 */
	@Nullable
	public static BlockEntity viewedAt(BlockPos pos) {
		BlockEntity viewed = Scope.get(Scope.VIEWED_ENTITY);
		// The entity counts as viewed only when its own position equals the one asked for.
		return viewed != null && viewed.getBlockPos().equals(pos) ? viewed : null;
	}
	
	/**
	 * An integer-coordinate form of {@link #viewedAt(BlockPos)}.
	 */
	@Nullable
	public static BlockEntity viewedAt(int x, int y, int z) {
		BlockEntity viewed = Scope.get(Scope.VIEWED_ENTITY);
		if (viewed == null) {
			return null;
		}
		BlockPos pos = viewed.getBlockPos();
		// The coordinates are compared one by one, so no position object has to be built for the
		// check.
		return pos.getX() == x && pos.getY() == y && pos.getZ() == z ? viewed : null;
	}
	
	/**
	 * Runs the action with the given block entity as the one being viewed,
	 * or plainly when there is none.
	 */
	public static void viewing(@Nullable BlockEntity blockEntity, Runnable action) {
		// With no entity, the action runs without entering a new scope, so any entity an outer
		// caller marked as viewed stays in view.
		if (blockEntity == null) {
			action.run();
			return;
		}
		
		Scope.run(Scope.VIEWED_ENTITY, blockEntity, action);
	}
	
	/**
	 * The block entity at the given position in the given level, saved as a
	 * tag, ready to be brought back with {@link #load}.
	 */
	@Nullable
	public static CompoundTag saveAt(Level level, BlockPos pos) {
		// Returns null when there is no block entity at the position.
		BlockEntity blockEntity = level.getBlockEntity(pos);
		return blockEntity == null ? null : save(blockEntity, level.registryAccess());
	}
	
	/**
	 * Saves the block entity to a tag, for placing elsewhere with {@link #load}.
	 */
	public static CompoundTag save(BlockEntity blockEntity, HolderLookup.Provider registries) {
		return blockEntity.saveWithoutMetadata(registries);
	}
	
	/**
	 * Obtains the block entity's outbound synchronisation tag.
	 */
	public static CompoundTag updateTag(BlockEntity blockEntity, HolderLookup.Provider registries) {
		return blockEntity.getUpdateTag(registries);
	}
	
	/**
	 * Loads a tag previously written by {@link #save} into the block entity.
	 */
	public static void load(BlockEntity blockEntity, CompoundTag tag, HolderLookup.Provider registries) {
		blockEntity.loadWithComponents(tag, registries);
	}
	
}
