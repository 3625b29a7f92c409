/*
 * Declares the mod's tag keys, all named under the mod id. Six are keyed to the registry
 * field_41254, and SURFACE_ATTACHING is keyed to field_41266. The constants only name the tags;
 * which entries belong to each is decided by tag data, not here. Callers test membership against
 * these shared instances.
 */
package dev.zalvenex.offgrid;

import net.minecraft.class_1299;
import net.minecraft.class_2248;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class OffgridTags {
	public static final class_6862<class_2248> CAN_OFFSET = class_6862.method_40092(class_7924.field_41254, Offgrid.id("can_offset"));

	public static final class_6862<class_2248> CAN_OVERLAY = class_6862.method_40092(class_7924.field_41254, Offgrid.id("can_overlay"));
	public static final class_6862<class_2248> FACING_ATTACHING = class_6862.method_40092(class_7924.field_41254, Offgrid.id("facing_attaching"));

	public static final class_6862<class_2248> CAN_BLOCKLOG = class_6862.method_40092(class_7924.field_41254, Offgrid.id("can_blocklog"));
	public static final class_6862<class_2248> BLOCKLOGGABLE = class_6862.method_40092(class_7924.field_41254, Offgrid.id("blockloggable"));

	public static final class_6862<class_2248> LAYERS = class_6862.method_40092(class_7924.field_41254, Offgrid.id("layers"));
	/**
	 * Typed over class_1299<?> rather than class_2248, so it can only be tested against entries of
	 * that other registry.
	 */
	public static final class_6862<class_1299<?>> SURFACE_ATTACHING = class_6862.method_40092(class_7924.field_41266, Offgrid.id("surface_attaching"));

	private OffgridTags() {
	}
}
