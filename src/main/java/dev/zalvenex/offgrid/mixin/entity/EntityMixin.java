/*
 * Makes base entities respond to overlays, which are extra block states held in cells of the
 * offgrid index and shifted by their own offsets. After vanilla's in-block checks, each overlay
 * whose shifted cell touches the entity runs its inside-block behaviour inside OverlayContext. For
 * movement and step sounds, offgrid$standingOn picks the overlay whose collision top is at the
 * entity's feet. Step sounds also pick the half of a mixed slab under the entity. Players who
 * start tracking the entity are sent its surface offset.
 */
package dev.zalvenex.offgrid.mixin.entity;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayShapes;
import dev.zalvenex.offgrid.world.Support;
import dev.zalvenex.offgrid.world.SurfaceMounts;

import java.util.function.BiConsumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityMixin {
    @Shadow
    public abstract Level level();

	@Shadow
	public abstract AABB getBoundingBox();

	@Shadow
	public abstract double getY();

    /**
     * Runs the inside-block behaviour of every overlay the entity touches.
     */
    @Inject(method = "checkInsideBlocks()V", at = @At("TAIL"))
    private void offgrid$insideOverlays(CallbackInfo ci) {
        Level level = this.level();
        Entity self = (Entity) (Object) this;
		// The callback runs entityInside on the overlay's state with the host cell position, not
		// the cell the overlay's offset moved it into.
		this.offgrid$touchOverlays((host, overlay) -> overlay.getState().entityInside(level, host, self));
    }

	/**
	 * Calls {@code touch} for every overlay whose offset cell box intersects the entity's box.
	 */
	@Unique
	private void offgrid$touchOverlays(BiConsumer<BlockPos, Overlay> touch) {
		Level level = this.level();
		OffgridIndex index = OffgridIndex.of(level);
		if (index == null || index.isEmpty()) {
			return;
		}
		// Shrunk by 1.0E-7 so an overlay that only touches the entity's box does not count as
		// intersecting.
		AABB box = this.getBoundingBox().deflate(1.0E-7);
		// Wide bounds catch overlays offset into the entity's box from neighbouring cells.
		BlockPos min = BlockPos.containing(box.minX - 1.0, box.minY - 1.0, box.minZ - 1.0);
		BlockPos max = BlockPos.containing(box.maxX + 1.0, box.maxY + 1.0, box.maxZ + 1.0);
		for (BlockPos cursor : BlockPos.betweenClosed(min, max)) {
			Cell cell = index.getCell(cursor);
			if (cell == null || !cell.hasOverlays()) {
				continue;
			}
			// The host is captured by the lambda and passed on, so it is copied out of the cursor
			// the loop reuses.
			BlockPos host = cursor.immutable();
            for (Overlay overlay : cell.overlays()) {
				Vec3 offset = overlay.getOffset();
				// An overlay fills its host's unit box moved by its offset. Example: host y 64
				// with offset y 0.5 spans 64.5 to 65.5, so it reaches an entity whose box starts
				// at y 65.2.
				if (!new AABB(host).move(offset.x, offset.y, offset.z).intersects(box)) {
					continue;
				}
				OverlayContext.run(level, host, overlay, () -> touch.accept(host, overlay));
            }
        }
    }

    /**
     * Movement sees the overlay the entity stands on instead of the base block.
     */
	@WrapOperation(
		method = "move",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/level/Level;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;",
            ordinal = 0
		)
	)
	private BlockState offgrid$standOnOverlay(Level level, BlockPos pos, Operation<BlockState> original) {
		// The base state is fetched either way and returned when no overlay qualifies; ordinal 0
		// wraps only the first getBlockState call in move.
		BlockState state = original.call(level, pos);
        Overlay standing = this.offgrid$standingOn(pos);
        return standing == null ? state : standing.getState();
    }

    /** A player who starts tracking this entity is sent its surface offset. */
    @Inject(method = "startSeenByPlayer", at = @At("TAIL"))
    private void offgrid$sendSurfaceOffset(ServerPlayer player, CallbackInfo ci) {
        SurfaceMounts.sendTo(player, (Entity) (Object) this);
    }

    /** Plays the step sound of the overlay or slab half actually stepped on. */
	@Inject(method = "playStepSound", at = @At("HEAD"), cancellable = true)
	private void offgrid$offgridStepSound(BlockPos pos, BlockState state, CallbackInfo ci) {
		BlockState stepped = this.offgrid$steppedState(pos, state);
		if (stepped == null) {
			// Null leaves vanilla's own step sound handling to run.
			return;
		}
		SoundType sound = stepped.getSoundType();
		((Entity) (Object) this).playSound(sound.getStepSound(), sound.getVolume() * 0.15F, sound.getPitch());
		// Cancelled so the base block's sound isn't played as well.
		ci.cancel();
	}

	/** The state of the overlay or mixed slab half the entity is stepping on, or null for anything else. */
	@Unique
	private @Nullable BlockState offgrid$steppedState(BlockPos pos, BlockState state) {
		Overlay standing = this.offgrid$standingOn(pos);
		if (standing != null) {
			return standing.getState();
		}
		if (!(state.getBlock() instanceof MixedSlabBlock)) {
			return null;
		}
		// The entity's position and the slab's AXIS decide which half is under it, and
		// MixedSlabs.half gives that half's state.
		return MixedSlabs.half(this.level(), pos, MixedSlabs.containsSecond(((Entity) (Object) this).position(), pos, state.getValue(MixedSlabBlock.AXIS)));
	}

    /**
     * The overlay with the highest collision top within 0.05 of this entity's feet
     * whose bounds overlap the entity horizontally.
     */
    @Unique
    private @Nullable Overlay offgrid$standingOn(BlockPos pos) {
        // Only the cell at pos is searched, so an overlay shifted in from a neighbouring cell is
        // not found here.
        OffgridIndex index = OffgridIndex.of(this.level());
        if (index == null) {
            return null;
        }
        Cell cell = index.getCell(pos);
        if (cell == null || !cell.hasOverlays()) {
            return null;
        }
        AABB box = this.getBoundingBox();
        Overlay best = null;
        double bestTop = Double.NEGATIVE_INFINITY;
		for (Overlay overlay : cell.overlays()) {
			VoxelShape shape = OverlayShapes.collision(this.level(), pos, overlay);
			if (shape.isEmpty()) {
				continue;
			}
			// The collision shape is local to the cell; moving its bounds by pos puts them in
			// world coordinates to compare with the entity's box.
			AABB bounds = shape.bounds().move(pos);
            // Boxes must overlap by more than Support.EPSILON on x and on z, so an overlay that
            // only touches the entity's side is skipped.
            if (bounds.maxX <= box.minX + Support.EPSILON || bounds.minX >= box.maxX - Support.EPSILON) {
                continue;
            }
            if (bounds.maxZ <= box.minZ + Support.EPSILON || bounds.minZ >= box.maxZ - Support.EPSILON) {
                continue;
            }
            // Example: a top at 64.5 with feet at 64.53 differs by 0.03 and is kept; feet at 64.6
            // differ by 0.1 and are skipped.
            if (Math.abs(bounds.maxY - this.getY()) > 0.05) {
                continue;
            }
            // A strict comparison, so with equal tops the first overlay in the cell wins.
            if (bounds.maxY <= bestTop) {
                continue;
            }
            bestTop = bounds.maxY;
            best = overlay;
        }
        return best;
    }

}
