/*
 * Declares the mod's tag keys, all named under the mod id. Six are keyed to the registry
 * BLOCK, and SURFACE_ATTACHING is keyed to ENTITY_TYPE. The constants only name the tags;
 * which entries belong to each is decided by tag data, not here. Callers test membership against
 * these shared instances.
 */
package dev.zalvenex.offgrid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;

public final class OffgridTags {
	public static final TagKey<Block> CAN_OFFSET = TagKey.create(Registries.BLOCK, Offgrid.id("can_offset"));

	public static final TagKey<Block> CAN_OVERLAY = TagKey.create(Registries.BLOCK, Offgrid.id("can_overlay"));
	public static final TagKey<Block> FACING_ATTACHING = TagKey.create(Registries.BLOCK, Offgrid.id("facing_attaching"));

	public static final TagKey<Block> CAN_BLOCKLOG = TagKey.create(Registries.BLOCK, Offgrid.id("can_blocklog"));
	public static final TagKey<Block> BLOCKLOGGABLE = TagKey.create(Registries.BLOCK, Offgrid.id("blockloggable"));

	public static final TagKey<Block> LAYERS = TagKey.create(Registries.BLOCK, Offgrid.id("layers"));
	/**
	 * Typed over EntityType<?> rather than Block, so it can only be tested against entries of
	 * that other registry.
	 */
	public static final TagKey<EntityType<?>> SURFACE_ATTACHING = TagKey.create(Registries.ENTITY_TYPE, Offgrid.id("surface_attaching"));

	private OffgridTags() {
	}
}
