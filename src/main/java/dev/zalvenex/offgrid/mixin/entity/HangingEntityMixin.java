/*
 * Lets hanging entities lie flat on floors and ceilings and follow their surface offset. A
 * vertical facing on a flat candidate bypasses vanilla's facing logic and takes its yaw from a top
 * direction. The bounding box built in recalculateBoundingBox is shifted by the surface offset, and rotations
 * and mirrors transform that offset before vanilla runs. Survival checks ask SurfaceMounts first.
 */
package dev.zalvenex.offgrid.mixin.entity;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.zalvenex.offgrid.world.AssembledCell;
import dev.zalvenex.offgrid.world.FlatPaintings;
import dev.zalvenex.offgrid.world.Overlays;
import dev.zalvenex.offgrid.world.SurfaceMounted;
import dev.zalvenex.offgrid.world.SurfaceMounts;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(HangingEntity.class)
public abstract class HangingEntityMixin extends BlockAttachedEntity {
    @Shadow
    protected Direction direction;

    protected HangingEntityMixin(EntityType<? extends BlockAttachedEntity> type, Level level) {
        super(type, level);
    }

    @Inject(method = "setDirection", at = @At("HEAD"), cancellable = true)
    private void offgrid$lieFlat(Direction face, CallbackInfo ci) {
        HangingEntity self = (HangingEntity) (Object) this;
        // Horizontal faces and entities that aren't flat candidates fall through to vanilla's
        // facing logic.
        if (!face.getAxis().isVertical() || !FlatPaintings.isFlatCandidate(self)) {
            return;
        }

        Direction placing = FlatPaintings.placingTop();
        // A top from FlatPaintings.placingTop takes precedence; otherwise the entity's own top is
        // used.
        Direction top = placing != null ? placing : FlatPaintings.top(self);

        this.direction = face;
        self.setYRot(top.toYRot());
        // The previous yaw is set to the new yaw as well, so no turn between the two is seen.
        self.yRotO = self.getYRot();

        // The box is rebuilt with the new facing and yaw before vanilla is cancelled, because
        // vanilla's own rebuild no longer runs.
        this.recalculateBoundingBox();
        ci.cancel();
    }

    /** Lets surface mounts decide whether the entity survives. */
    @Inject(method = "survives", at = @At("HEAD"), cancellable = true)
    private void offgrid$surviveOnSurface(CallbackInfoReturnable<Boolean> cir) {
		// Null means no override, and vanilla's survival check runs.
		Boolean survives = SurfaceMounts.survivesOverride((HangingEntity) (Object) this);
		if (survives != null) {
			cir.setReturnValue(survives);
		}
    }

    /** Shifts the bounding box by the surface offset. */
    @ModifyExpressionValue(
        method = "recalculateBoundingBox",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/decoration/HangingEntity;calculateBoundingBox(Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/Direction;)Lnet/minecraft/world/phys/AABB;")
    )
    private AABB offgrid$mountOnSurface(AABB box) {
        Vec3 offset = ((SurfaceMounted) this).offgrid$getSurfaceOffset();
        // A zero offset returns the vanilla box unchanged.
        return Overlays.isZero(offset) ? box : box.move(offset);
    }

    @Inject(method = "rotate", at = @At("HEAD"))
    private void offgrid$rotateSurfaceOffset(Rotation rotation, CallbackInfoReturnable<Float> cir) {
        if (this instanceof SurfaceMounted mounted && !Overlays.isZero(mounted.offgrid$getSurfaceOffset())) {
            // Runs at HEAD, before vanilla rotates the entity; the setter rebuilds the box with
            // the rotated offset.
            mounted.offgrid$setSurfaceOffset(AssembledCell.rotate(mounted.offgrid$getSurfaceOffset(), rotation));
        }
    }

    @Inject(method = "mirror", at = @At("HEAD"))
    private void offgrid$mirrorSurfaceOffset(Mirror mirror, CallbackInfoReturnable<Float> cir) {
        if (this instanceof SurfaceMounted mounted && !Overlays.isZero(mounted.offgrid$getSurfaceOffset())) {
            // Same as rotation: the offset is mirrored and the box rebuilt before vanilla's mirror
            // runs.
            mounted.offgrid$setSurfaceOffset(AssembledCell.mirror(mounted.offgrid$getSurfaceOffset(), mirror));
        }
    }
}
