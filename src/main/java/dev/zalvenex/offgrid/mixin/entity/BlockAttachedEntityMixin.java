/*
 * Gives block-attached entities a surface offset that is saved, loaded and applied. The offset
 * moves the entity off its block while its attachment still resolves to the original block. Every
 * change goes through the setter, which re-runs method_6895, so state built from the offset is
 * rebuilt after each change.
 */
package dev.zalvenex.offgrid.mixin.entity;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.Overlays;
import dev.zalvenex.offgrid.world.SurfaceMounted;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_9691;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_9691.class)
public abstract class BlockAttachedEntityMixin implements SurfaceMounted {

    /**
     * Starts as field_1353, the same value the getter returns in place of null, so readers never
     * see null.
     */
    @Unique
    private class_243 offgrid$surfaceOffset = class_243.field_1353;

    @Shadow
    protected abstract void method_6895();

    @Override
    public class_243 offgrid$getSurfaceOffset() {
        return this.offgrid$surfaceOffset == null ? class_243.field_1353 : this.offgrid$surfaceOffset;
    }

    @Override
    public void offgrid$setSurfaceOffset(class_243 offset) {
        this.offgrid$surfaceOffset = offset;
        // Must follow the assignment so method_6895 sees the new offset; HangingEntityMixin shifts
        // the box built in method_6895 by this value.
        this.method_6895();
    }

	/**
     * The attached block position is computed from the position with the surface offset removed,
	 * so it stays the block the entity is mounted on.
     */
    @WrapOperation(method = "method_5814", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2338;method_49637(DDD)Lnet/minecraft/class_2338;"))
    private class_2338 offgrid$unshiftedPos(double x, double y, double z, Operation<class_2338> original) {
        class_243 offset = this.offgrid$getSurfaceOffset();
        // Example: x = 11.2 with offset x 0.5 resolves from 10.7, so the block found is the one
        // the entity was mounted on before the shift.
        return original.call(x - offset.field_1352, y - offset.field_1351, z - offset.field_1350);
    }

    @Inject(method = "method_5652", at = @At("TAIL"))
    private void offgrid$saveSurfaceOffset(class_2487 tag, CallbackInfo ci) {
        // A zero offset writes no key, and loading without the key gives field_1353 again, so the
        // saved state matches.
        if (!Overlays.isZero(this.offgrid$surfaceOffset)) {
            class_243.field_38277.encodeStart(class_2509.field_11560, this.offgrid$surfaceOffset)
					.result().ifPresent(encoded -> tag.method_10566("offgrid:surface_offset", encoded));
        }
    }

    @Inject(method = "method_5749", at = @At("TAIL"))
    private void offgrid$loadSurfaceOffset(class_2487 tag, CallbackInfo ci) {
        // A missing key and a failed parse both fall back to field_1353.
        class_243 offset = tag.method_10545("offgrid:surface_offset")
            ? class_243.field_38277.parse(class_2509.field_11560, tag.method_10580("offgrid:surface_offset")).result().orElse(class_243.field_1353)
            : class_243.field_1353;
        // Goes through the setter rather than the field so the box is rebuilt with the loaded
        // offset.
        this.offgrid$setSurfaceOffset(offset);
    }
}
