/*
 * Adds flat floor and ceiling paintings. Clients take the flat top from the spawn packet's yaw,
 * and such paintings get a box lying on that face. Face and top are saved under their own keys. On
 * load, offgrid$layFlat sets the yaw and re-runs setDirection, which HangingEntityMixin turns into
 * a flat placement.
 */
package dev.zalvenex.offgrid.mixin.entity;

import dev.zalvenex.offgrid.world.FlatPaintings;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Painting.class)
public abstract class PaintingMixin extends HangingEntity {

    protected PaintingMixin(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    /** Takes the yaw from the spawn packet, which carries a flat painting's top. */
    @Inject(method = "recreateFromPacket", at = @At("HEAD"))
    private void offgrid$keepFlatTop(ClientboundAddEntityPacket packet, CallbackInfo ci) {
        // Applied at HEAD, so the rest of recreateFromPacket runs with the packet's yaw already set.
        this.setYRot(packet.getYRot());
    }

    /** A painting on a floor or ceiling gets a box lying flat on that face. */
    @Inject(method = "calculateBoundingBox", at = @At("HEAD"), cancellable = true)
    private void offgrid$flatBox(BlockPos pos, Direction face, CallbackInfoReturnable<AABB> cir) {
        // Horizontal faces keep vanilla's box.
        if (!face.getAxis().isVertical()) return;

        Painting painting = (Painting) (Object) this;
        cir.setReturnValue(FlatPaintings.box(pos, face, FlatPaintings.top(painting), FlatPaintings.width(painting), FlatPaintings.height(painting)));
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void offgrid$saveFlat(CompoundTag tag, CallbackInfo ci) {
        // Paintings that aren't flat write neither key.
        if (!FlatPaintings.isFlat(this)) return;
        tag.putString("offgrid:face", this.getDirection().getSerializedName());
        tag.putString("offgrid:top", FlatPaintings.top(this).getSerializedName());
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void offgrid$loadFlat(CompoundTag tag, CallbackInfo ci) {
        // When either name doesn't resolve to a direction, offgrid$layFlat does nothing and the
        // loaded painting keeps vanilla's state.
        this.offgrid$layFlat(Direction.byName(tag.getString("offgrid:face")), Direction.byName(tag.getString("offgrid:top")));
    }

    @Unique
    private void offgrid$layFlat(@Nullable Direction face, @Nullable Direction top) {
        // The face must be on the vertical axis and the top on a horizontal one; any other pair is
        // ignored.
        if (face == null || top == null || !face.getAxis().isVertical() || !top.getAxis().isHorizontal()) return;
        this.setYRot(top.toYRot());
        // The yaw is set first, so setDirection runs with the saved top's yaw already in place.
        this.setDirection(face);
    }
}
