/*
 * Chooses and checks the off-grid surface offset of entities placed against a surface, using Scope
 * values to know when a placement or a hanging mount is in progress. A placement is wrapped with
 * placing, and inside it mountPlaced or survivesOverride pick an offset. Hanging entities try each
 * candidate from Surfaces until survives accepts one, while others take a single offset from
 * Surfaces.mountOffsetFor. Everything is gated on the level's surfaceAttaching setting.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.OffgridSettings;
import dev.zalvenex.offgrid.OffgridTags;
import dev.zalvenex.offgrid.compat.portals.ImmersivePortals;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.SurfaceOffsetSync;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1530;
import net.minecraft.class_1534;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Mounts surface-attaching entities on the surface they were placed against: picks the offset at
 * placement time, checks hanging entities against it, and syncs it to clients.
 */
public final class SurfaceMounts {
	public static final String KEY = "offgrid:surface_offset";

	private SurfaceMounts() {
	}

	/**
	 * Runs use with context bound as the placing scope and returns its result; placingContext and
	 * mountPlaced only see a context inside such a call.
	 */
	public static <T> T placing(class_1838 context, Supplier<T> use) {
		return Scope.with(Scope.PLACING, context, use);
	}

	public static @Nullable class_1838 placingContext() {
		return Scope.get(Scope.PLACING);
	}

	/** Mounts an entity spawned during a placement, unless it is not tagged as surface attaching or
	 * already has an offset. */
	public static void mountPlaced(class_1297 entity) {
		class_1838 context = Scope.get(Scope.PLACING);
		if (context == null || !(entity instanceof SurfaceMounted mounted) || !entity.method_5864().method_40124().method_40220(OffgridTags.SURFACE_ATTACHING)) return;
		// A non-zero offset was already chosen, for example by survivesOverride during this same
		// placement, so it is kept rather than recomputed.
		if (!Overlays.isZero(mounted.offgrid$getSurfaceOffset())) return;
		mount(entity, context);
	}

	public static void mount(class_1297 entity, class_1838 context) {
		if (!(entity instanceof SurfaceMounted mounted) || !OffgridSettings.of(context.method_8045()).surfaceAttaching()) return;
		if (entity instanceof class_1530 hanging) {
			// Hanging entities are mounted with the mounting flag set, so a check made during the
			// search does not start a second mount.
			Scope.with(Scope.MOUNTING, Boolean.TRUE, () -> mountHanging(hanging, mounted, context));
			return;
		}
		boolean vanillaFits = !(entity instanceof class_1530 previewHanging) || previewHanging.method_6888();
		mounted.offgrid$setSurfaceOffset(Surfaces.mountOffsetFor(context.method_8045(), context.method_8037(),
				context.method_8038(), context.method_17698(), entity.method_5829().method_1005(), vanillaFits));
	}

	/** True while a hanging entity is being mounted. */
	public static boolean isMounting() {
		return Scope.get(Scope.MOUNTING).booleanValue();
	}

	/** Survival check for hanging entities under surface attaching; null when it does not apply. */
	public static @Nullable Boolean survivesOverride(class_1530 entity) {
		if (!(entity instanceof SurfaceMounted mounted) || !OffgridSettings.of(entity.method_37908()).surfaceAttaching()) return null;
		class_1838 placing = placingContext();
		// Only an entity at the position derived from the context's clicked block and side is
		// mounted here; other hanging entities, or checks made while already mounting, fall
		// through to survives.
		if (placing != null && !isMounting() && entity.method_59940().equals(placing.method_8037().method_10093(placing.method_8038()))) {
			return Scope.with(Scope.MOUNTING, Boolean.TRUE, () -> mountHanging(entity, mounted, placing));
		}
		return survives(entity);
	}

	/** Tries each candidate offset in turn and keeps the first one the entity survives at; falls back to
	 * zero when none fits. */
	private static boolean mountHanging(class_1530 hanging, SurfaceMounted mounted, class_1838 context) {
		// Cleared before the candidates are computed, so an offset left from an earlier mount is
		// not in place while method_5829 is read.
		mounted.offgrid$setSurfaceOffset(class_243.field_1353);
		List<class_243> offsets = Surfaces.hangingOffsetsFor(context.method_8045(), context.method_8037(),
				context.method_8038(), context.method_17698(), hanging.method_5829(), hanging instanceof class_1534);
		for (class_243 offset : offsets) {
			mounted.offgrid$setSurfaceOffset(offset);
			// Each candidate is set before survives reads the entity; with candidates a, b, c
			// where a fails and b passes, b is kept and true is returned.
			if (survives(hanging)) return true;
		}
		// None survived: the entity ends at zero, meaning unmounted, and false becomes the
		// survival result.
		mounted.offgrid$setSurfaceOffset(class_243.field_1353);
		return false;
	}

	/** Checks the entity at its current offset: unobstructed, backed by the surface (fully covered for
	 * paintings, touching otherwise), and not overlapping another hanging entity. */
	public static boolean survives(class_1530 entity) {
		class_1937 level = entity.method_37908();
		if (!level.method_17892(entity)) return false;
		class_2350 facing = entity.method_5735();
		class_238 box = entity.method_5829();
		boolean covered = entity instanceof class_1534 ? Surfaces.covers(level, facing, box)
				: Surfaces.touches(level, facing, box);
		if (!covered) return false;
		// Checked last, after the block tests have passed; only hanging entities in the box count
		// as overlaps.
		return level.method_8333(entity, box, other -> other instanceof class_1530).isEmpty();
	}

	/** Sends the entity's surface offset to a player, if it has one. */
	public static void sendTo(class_3222 player, class_1297 entity) {
		if (!(entity instanceof SurfaceMounted mounted)) return;
		class_243 offset = mounted.offgrid$getSurfaceOffset();
		// Zero is the unmounted default, so nothing is sent for it.
		if (Overlays.isZero(offset)) return;
		SurfaceOffsetSync packet = new SurfaceOffsetSync(entity.method_5628(), offset);
		if (entity.method_37908() instanceof class_3218 serverLevel) {
			ImmersivePortals.sending(serverLevel, player, () ->
					OffgridNetwork.sendToPlayer(player, OffgridNetwork.SURFACE, packet));
		} else {
			OffgridNetwork.sendToPlayer(player, OffgridNetwork.SURFACE, packet);
		}
	}
}
