/*
 * Gives block-attached entities a surface offset that is saved, loaded and applied. The offset
 * moves the entity off its block while its attachment still resolves to the original block. Every
 * change goes through the setter, which re-runs recalculateBoundingBox, so state built from the offset is
 * rebuilt after each change.
 */
package dev.zalvenex.offgrid.mixin.entity;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.Overlays;
import dev.zalvenex.offgrid.world.SurfaceMounted;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockAttachedEntity.class)
public abstract class BlockAttachedEntityMixin implements SurfaceMounted {

    /**
     * Starts as ZERO, the same value the getter returns in place of null, so readers never
     * see null.
     */
    @Unique
    private Vec3 offgrid$surfaceOffset = Vec3.ZERO;

    @Shadow
    protected abstract void recalculateBoundingBox();

    @Override
    public Vec3 offgrid$getSurfaceOffset() {
        return this.offgrid$surfaceOffset == null ? Vec3.ZERO : this.offgrid$surfaceOffset;
    }

    @Override
    public void offgrid$setSurfaceOffset(Vec3 offset) {
        this.offgrid$surfaceOffset = offset;
        // Must follow the assignment so recalculateBoundingBox sees the new offset; HangingEntityMixin shifts
        // the box built in recalculateBoundingBox by this value.
        this.recalculateBoundingBox();
    }

	/**
     * The attached block position is computed from the position with the surface offset removed,
	 * so it stays the block the entity is mounted on.
     */
    @WrapOperation(method = "setPos", at = @At(value = "INVOKE", target = "Lnet/minecraft/core/BlockPos;containing(DDD)Lnet/minecraft/core/BlockPos;"))
    private BlockPos offgrid$unshiftedPos(double x, double y, double z, Operation<BlockPos> original) {
        Vec3 offset = this.offgrid$getSurfaceOffset();
        // Example: x = 11.2 with offset x 0.5 resolves from 10.7, so the block found is the one
        // the entity was mounted on before the shift.
        return original.call(x - offset.x, y - offset.y, z - offset.z);
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void offgrid$saveSurfaceOffset(CompoundTag tag, CallbackInfo ci) {
        // A zero offset writes no key, and loading without the key gives ZERO again, so the
        // saved state matches.
        if (!Overlays.isZero(this.offgrid$surfaceOffset)) {
            Vec3.CODEC.encodeStart(NbtOps.INSTANCE, this.offgrid$surfaceOffset)
					.result().ifPresent(encoded -> tag.put("offgrid:surface_offset", encoded));
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void offgrid$loadSurfaceOffset(CompoundTag tag, CallbackInfo ci) {
        // A missing key and a failed parse both fall back to ZERO.
        Vec3 offset = tag.contains("offgrid:surface_offset")
            ? Vec3.CODEC.parse(NbtOps.INSTANCE, tag.get("offgrid:surface_offset")).result().orElse(Vec3.ZERO)
            : Vec3.ZERO;
        // Goes through the setter rather than the field so the box is rebuilt with the loaded
        // offset.
        this.offgrid$setSurfaceOffset(offset);
    }
}
