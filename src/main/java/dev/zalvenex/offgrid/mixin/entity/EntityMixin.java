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
import dev.zalvenex.offgrid.world.SurfaceMounts;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class EntityMixin {
    @Shadow
    public abstract class_1937 method_37908();

	@Shadow
	public abstract class_238 method_5829();

	@Shadow
	public abstract double method_23318();

    /**
     * Runs the inside-block behaviour of every overlay the entity touches.
     */
    @Inject(method = "method_5852()V", at = @At("TAIL"))
    private void offgrid$insideOverlays(CallbackInfo ci) {
        class_1937 level = this.method_37908();
        class_1297 self = (class_1297) (Object) this;
		// The callback runs method_26178 on the overlay's state with the host cell position, not
		// the cell the overlay's offset moved it into.
		this.offgrid$touchOverlays((host, overlay) -> overlay.getState().method_26178(level, host, self));
    }

	/**
	 * Calls {@code touch} for every overlay whose offset cell box intersects the entity's box.
	 */
	@Unique
	private void offgrid$touchOverlays(BiConsumer<class_2338, Overlay> touch) {
		class_1937 level = this.method_37908();
		OffgridIndex index = OffgridIndex.of(level);
		if (index == null || index.isEmpty()) {
			return;
		}
		// Grown by 1.0E-7 so an overlay that exactly touches the entity's box still counts as
		// intersecting.
		class_238 box = this.method_5829().method_1011(1.0E-7);
		// Wide bounds catch overlays offset into the entity's box from neighbouring cells.
		class_2338 min = class_2338.method_49637(box.field_1323 - 1.0, box.field_1322 - 1.0, box.field_1321 - 1.0);
		class_2338 max = class_2338.method_49637(box.field_1320 + 1.0, box.field_1325 + 1.0, box.field_1324 + 1.0);
		for (class_2338 cursor : class_2338.method_10097(min, max)) {
			Cell cell = index.getCell(cursor);
			if (cell == null || !cell.hasOverlays()) {
				continue;
			}
			// The host is captured by the lambda and passed on, so it is copied out of the cursor
			// the loop reuses.
			class_2338 host = cursor.method_10062();
            for (Overlay overlay : cell.overlays()) {
				class_243 offset = overlay.getOffset();
				// An overlay fills its host's unit box moved by its offset. Example: host y 64
				// with offset y 0.5 spans 64.5 to 65.5, so it reaches an entity whose box starts
				// at y 65.2.
				if (!new class_238(host).method_989(offset.field_1352, offset.field_1351, offset.field_1350).method_994(box)) {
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
		method = "method_5784",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_1937;method_8320(Lnet/minecraft/class_2338;)Lnet/minecraft/class_2680;",
            ordinal = 0
		)
	)
	private class_2680 offgrid$standOnOverlay(class_1937 level, class_2338 pos, Operation<class_2680> original) {
		// The base state is fetched either way and returned when no overlay qualifies; ordinal 0
		// wraps only the first method_8320 call in method_5784.
		class_2680 state = original.call(level, pos);
        Overlay standing = this.offgrid$standingOn(pos);
        return standing == null ? state : standing.getState();
    }

    /** A player who starts tracking this entity is sent its surface offset. */
    @Inject(method = "method_5837", at = @At("TAIL"))
    private void offgrid$sendSurfaceOffset(class_3222 player, CallbackInfo ci) {
        SurfaceMounts.sendTo(player, (class_1297) (Object) this);
    }

    /** Plays the step sound of the overlay or slab half actually stepped on. */
	@Inject(method = "method_5712", at = @At("HEAD"), cancellable = true)
	private void offgrid$offgridStepSound(class_2338 pos, class_2680 state, CallbackInfo ci) {
		class_2680 stepped = this.offgrid$steppedState(pos, state);
		if (stepped == null) {
			// Null leaves vanilla's own step sound handling to run.
			return;
		}
		class_2498 sound = stepped.method_26231();
		((class_1297) (Object) this).method_5783(sound.method_10594(), sound.method_10597() * 0.15F, sound.method_10599());
		// Cancelled so the base block's sound isn't played as well.
		ci.cancel();
	}

	/** The state of the overlay or mixed slab half the entity is stepping on, or null for anything else. */
	@Unique
	private @Nullable class_2680 offgrid$steppedState(class_2338 pos, class_2680 state) {
		Overlay standing = this.offgrid$standingOn(pos);
		if (standing != null) {
			return standing.getState();
		}
		if (!(state.method_26204() instanceof MixedSlabBlock)) {
			return null;
		}
		// The entity's position and the slab's AXIS decide which half is under it, and
		// MixedSlabs.half gives that half's state.
		return MixedSlabs.half(this.method_37908(), pos, MixedSlabs.containsSecond(((class_1297) (Object) this).method_19538(), pos, state.method_11654(MixedSlabBlock.AXIS)));
	}

    /**
     * The overlay with the highest collision top within 0.05 of this entity's feet
     * whose bounds overlap the entity horizontally.
     */
    @Unique
    private @Nullable Overlay offgrid$standingOn(class_2338 pos) {
        // Only the cell at pos is searched, so an overlay shifted in from a neighbouring cell is
        // not found here.
        OffgridIndex index = OffgridIndex.of(this.method_37908());
        if (index == null) {
            return null;
        }
        Cell cell = index.getCell(pos);
        if (cell == null || !cell.hasOverlays()) {
            return null;
        }
        class_238 box = this.method_5829();
        Overlay best = null;
        double bestTop = Double.NEGATIVE_INFINITY;
		for (Overlay overlay : cell.overlays()) {
			class_265 shape = OverlayShapes.collision(this.method_37908(), pos, overlay);
			if (shape.method_1110()) {
				continue;
			}
			// The collision shape is local to the cell; moving its bounds by pos puts them in
			// world coordinates to compare with the entity's box.
			class_238 bounds = shape.method_1107().method_996(pos);
            // Boxes must overlap by more than 1.0E-4 on x and on z, so an overlay that only
            // touches the entity's side is skipped.
            if (bounds.field_1320 <= box.field_1323 + 1.0E-4 || bounds.field_1323 >= box.field_1320 - 1.0E-4) {
                continue;
            }
            if (bounds.field_1324 <= box.field_1321 + 1.0E-4 || bounds.field_1321 >= box.field_1324 - 1.0E-4) {
                continue;
            }
            // Example: a top at 64.5 with feet at 64.53 differs by 0.03 and is kept; feet at 64.6
            // differ by 0.1 and are skipped.
            if (Math.abs(bounds.field_1325 - this.method_23318()) > 0.05) {
                continue;
            }
            // A strict comparison, so with equal tops the first overlay in the cell wins.
            if (bounds.field_1325 <= bestTop) {
                continue;
            }
            bestTop = bounds.field_1325;
            best = overlay;
        }
        return best;
    }

}
