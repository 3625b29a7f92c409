/*
 * Saves and loads block entity data through the level's registries, and tracks a block entity
 * marked as viewed in Scope.VIEWED_ENTITY for the length of an action. The position lookups let
 * other code ask whether the entity in view stands at a given spot.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_7225;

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
	public static class_2586 viewedAt(class_2338 pos) {
		class_2586 viewed = Scope.get(Scope.VIEWED_ENTITY);
		// The entity counts as viewed only when its own position equals the one asked for.
		return viewed != null && viewed.method_11016().equals(pos) ? viewed : null;
	}
	
	/**
	 * An integer-coordinate form of {@link #viewedAt(class_2338)}.
	 */
	@Nullable
	public static class_2586 viewedAt(int x, int y, int z) {
		class_2586 viewed = Scope.get(Scope.VIEWED_ENTITY);
		if (viewed == null) {
			return null;
		}
		class_2338 pos = viewed.method_11016();
		// The coordinates are compared one by one, so no position object has to be built for the
		// check.
		return pos.method_10263() == x && pos.method_10264() == y && pos.method_10260() == z ? viewed : null;
	}
	
	/**
	 * Runs the action with the given block entity as the one being viewed,
	 * or plainly when there is none.
	 */
	public static void viewing(@Nullable class_2586 blockEntity, Runnable action) {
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
	public static class_2487 saveAt(class_1937 level, class_2338 pos) {
		// Returns null when there is no block entity at the position.
		class_2586 blockEntity = level.method_8321(pos);
		return blockEntity == null ? null : save(blockEntity, level.method_30349());
	}
	
	/**
	 * Saves the block entity to a tag, for placing elsewhere with {@link #load}.
	 */
	public static class_2487 save(class_2586 blockEntity, class_7225.class_7874 registries) {
		return blockEntity.method_38244(registries);
	}
	
	/**
	 * Obtains the block entity's outbound synchronisation tag.
	 */
	public static class_2487 updateTag(class_2586 blockEntity, class_7225.class_7874 registries) {
		return blockEntity.method_16887(registries);
	}
	
	/**
	 * Loads a tag previously written by {@link #save} into the block entity.
	 */
	public static void load(class_2586 blockEntity, class_2487 tag, class_7225.class_7874 registries) {
		blockEntity.method_58690(tag, registries);
	}
	
}
