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

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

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
	public static <T> T placing(UseOnContext context, Supplier<T> use) {
		return Scope.with(Scope.PLACING, context, use);
	}

	public static @Nullable UseOnContext placingContext() {
		return Scope.get(Scope.PLACING);
	}

	/** Mounts an entity spawned during a placement, unless it is not tagged as surface attaching or
	 * already has an offset. */
	public static void mountPlaced(Entity entity) {
		UseOnContext context = Scope.get(Scope.PLACING);
		if (context == null || !(entity instanceof SurfaceMounted mounted) || !entity.getType().builtInRegistryHolder().is(OffgridTags.SURFACE_ATTACHING)) return;
		// A non-zero offset was already chosen, for example by survivesOverride during this same
		// placement, so it is kept rather than recomputed.
		if (!Overlays.isZero(mounted.offgrid$getSurfaceOffset())) return;
		mount(entity, context);
	}

	public static void mount(Entity entity, UseOnContext context) {
		if (!(entity instanceof SurfaceMounted mounted) || !OffgridSettings.of(context.getLevel()).surfaceAttaching()) return;
		if (entity instanceof HangingEntity hanging) {
			// Hanging entities are mounted with the mounting flag set, so a check made during the
			// search does not start a second mount.
			Scope.with(Scope.MOUNTING, Boolean.TRUE, () -> mountHanging(hanging, mounted, context));
			return;
		}
		boolean vanillaFits = !(entity instanceof HangingEntity previewHanging) || previewHanging.survives();
		mounted.offgrid$setSurfaceOffset(Surfaces.mountOffsetFor(context.getLevel(), context.getClickedPos(),
				context.getClickedFace(), context.getClickLocation(), entity.getBoundingBox().getCenter(), vanillaFits));
	}

	/** True while a hanging entity is being mounted. */
	public static boolean isMounting() {
		return Scope.get(Scope.MOUNTING).booleanValue();
	}

	/** Survival check for hanging entities under surface attaching; null when it does not apply. */
	public static @Nullable Boolean survivesOverride(HangingEntity entity) {
		if (!(entity instanceof SurfaceMounted mounted) || !OffgridSettings.of(entity.level()).surfaceAttaching()) return null;
		UseOnContext placing = placingContext();
		// Only an entity at the position derived from the context's clicked block and side is
		// mounted here; other hanging entities, or checks made while already mounting, fall
		// through to survives.
		if (placing != null && !isMounting() && entity.getPos().equals(placing.getClickedPos().relative(placing.getClickedFace()))) {
			return Scope.with(Scope.MOUNTING, Boolean.TRUE, () -> mountHanging(entity, mounted, placing));
		}
		return survives(entity);
	}

	/** Tries each candidate offset in turn and keeps the first one the entity survives at; falls back to
	 * zero when none fits. */
	private static boolean mountHanging(HangingEntity hanging, SurfaceMounted mounted, UseOnContext context) {
		// Cleared before the candidates are computed, so an offset left from an earlier mount is
		// not in place while getBoundingBox is read.
		mounted.offgrid$setSurfaceOffset(Vec3.ZERO);
		List<Vec3> offsets = Surfaces.hangingOffsetsFor(context.getLevel(), context.getClickedPos(),
				context.getClickedFace(), context.getClickLocation(), hanging.getBoundingBox(), hanging instanceof Painting);
		for (Vec3 offset : offsets) {
			mounted.offgrid$setSurfaceOffset(offset);
			// Each candidate is set before survives reads the entity; with candidates a, b, c
			// where a fails and b passes, b is kept and true is returned.
			if (survives(hanging)) return true;
		}
		// None survived: the entity ends at zero, meaning unmounted, and false becomes the
		// survival result.
		mounted.offgrid$setSurfaceOffset(Vec3.ZERO);
		return false;
	}

	/** Checks the entity at its current offset: unobstructed, backed by the surface (fully covered for
	 * paintings, touching otherwise), and not overlapping another hanging entity. */
	public static boolean survives(HangingEntity entity) {
		Level level = entity.level();
		if (!level.noCollision(entity)) return false;
		Direction facing = entity.getDirection();
		AABB box = entity.getBoundingBox();
		boolean covered = entity instanceof Painting ? Surfaces.covers(level, facing, box)
				: Surfaces.touches(level, facing, box);
		if (!covered) return false;
		// Checked last, after the block tests have passed; only hanging entities in the box count
		// as overlaps.
		return level.getEntities(entity, box, other -> other instanceof HangingEntity).isEmpty();
	}

	/** Sends the entity's surface offset to a player, if it has one. */
	public static void sendTo(ServerPlayer player, Entity entity) {
		if (!(entity instanceof SurfaceMounted mounted)) return;
		Vec3 offset = mounted.offgrid$getSurfaceOffset();
		// Zero is the unmounted default, so nothing is sent for it.
		if (Overlays.isZero(offset)) return;
		SurfaceOffsetSync packet = new SurfaceOffsetSync(entity.getId(), offset);
		if (entity.level() instanceof ServerLevel serverLevel) {
			ImmersivePortals.sending(serverLevel, player, () ->
					OffgridNetwork.sendToPlayer(player, OffgridNetwork.SURFACE, packet));
		} else {
			OffgridNetwork.sendToPlayer(player, OffgridNetwork.SURFACE, packet);
		}
	}
}
