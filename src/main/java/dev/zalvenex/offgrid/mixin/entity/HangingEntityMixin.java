/*
 * Lets hanging entities lie flat on floors and ceilings and follow their surface offset. A
 * vertical facing on a flat candidate bypasses vanilla's facing logic and takes its yaw from a top
 * direction. The bounding box built in method_6895 is shifted by the surface offset, and rotations
 * and mirrors transform that offset before vanilla runs. Survival checks ask SurfaceMounts first.
 */
package dev.zalvenex.offgrid.mixin.entity;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.zalvenex.offgrid.world.AssembledCell;
import dev.zalvenex.offgrid.world.FlatPaintings;
import dev.zalvenex.offgrid.world.Overlays;
import dev.zalvenex.offgrid.world.SurfaceMounted;
import dev.zalvenex.offgrid.world.SurfaceMounts;

import net.minecraft.class_1299;
import net.minecraft.class_1530;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2415;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_9691;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1530.class)
public abstract class HangingEntityMixin extends class_9691 {
    @Shadow
    protected class_2350 field_7099;

    protected HangingEntityMixin(class_1299<? extends class_9691> type, class_1937 level) {
        super(type, level);
    }

    @Inject(method = "method_6892", at = @At("HEAD"), cancellable = true)
    private void offgrid$lieFlat(class_2350 face, CallbackInfo ci) {
        class_1530 self = (class_1530) (Object) this;
        // Horizontal faces and entities that aren't flat candidates fall through to vanilla's
        // facing logic.
        if (!face.method_10166().method_10178() || !FlatPaintings.isFlatCandidate(self)) {
            return;
        }

        class_2350 placing = FlatPaintings.placingTop();
        // A top from FlatPaintings.placingTop takes precedence; otherwise the entity's own top is
        // used.
        class_2350 top = placing != null ? placing : FlatPaintings.top(self);

        this.field_7099 = face;
        self.method_36456(top.method_10144());
        // The previous yaw is set to the new yaw as well, so no turn between the two is seen.
        self.field_5982 = self.method_36454();

        // The box is rebuilt with the new facing and yaw before vanilla is cancelled, because
        // vanilla's own rebuild no longer runs.
        this.method_6895();
        ci.cancel();
    }

    /** Lets surface mounts decide whether the entity survives. */
    @Inject(method = "method_6888", at = @At("HEAD"), cancellable = true)
    private void offgrid$surviveOnSurface(CallbackInfoReturnable<Boolean> cir) {
		// Null means no override, and vanilla's survival check runs.
		Boolean survives = SurfaceMounts.survivesOverride((class_1530) (Object) this);
		if (survives != null) {
			cir.setReturnValue(survives);
		}
    }

    /** Shifts the bounding box by the surface offset. */
    @ModifyExpressionValue(
        method = "method_6895",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1530;method_59943(Lnet/minecraft/class_2338;Lnet/minecraft/class_2350;)Lnet/minecraft/class_238;")
    )
    private class_238 offgrid$mountOnSurface(class_238 box) {
        class_243 offset = ((SurfaceMounted) this).offgrid$getSurfaceOffset();
        // A zero offset returns the vanilla box unchanged.
        return Overlays.isZero(offset) ? box : box.method_997(offset);
    }

    @Inject(method = "method_5832", at = @At("HEAD"))
    private void offgrid$rotateSurfaceOffset(class_2470 rotation, CallbackInfoReturnable<Float> cir) {
        if (this instanceof SurfaceMounted mounted && !Overlays.isZero(mounted.offgrid$getSurfaceOffset())) {
            // Runs at HEAD, before vanilla rotates the entity; the setter rebuilds the box with
            // the rotated offset.
            mounted.offgrid$setSurfaceOffset(AssembledCell.rotate(mounted.offgrid$getSurfaceOffset(), rotation));
        }
    }

    @Inject(method = "method_5763", at = @At("HEAD"))
    private void offgrid$mirrorSurfaceOffset(class_2415 mirror, CallbackInfoReturnable<Float> cir) {
        if (this instanceof SurfaceMounted mounted && !Overlays.isZero(mounted.offgrid$getSurfaceOffset())) {
            // Same as rotation: the offset is mirrored and the box rebuilt before vanilla's mirror
            // runs.
            mounted.offgrid$setSurfaceOffset(AssembledCell.mirror(mounted.offgrid$getSurfaceOffset(), mirror));
        }
    }
}
