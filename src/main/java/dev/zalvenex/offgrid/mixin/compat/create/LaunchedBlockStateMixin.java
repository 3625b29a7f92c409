/*
 * Gives Create's launched block projectile an optional fractional offset. The schematicannon sets
 * it when the block is launched. It is written into and read back from the item's NBT so it
 * survives a save while the block is in flight. After the block is placed it is handed to
 * PrintedOverlay.printOffset.
 */
package dev.zalvenex.offgrid.mixin.compat.create;

import com.llamalad7.mixinextras.sugar.Local;
import com.simibubi.create.content.schematics.cannon.LaunchedItem;

import dev.zalvenex.offgrid.compat.create.OffsetLaunch;
import dev.zalvenex.offgrid.compat.create.PrintedOverlay;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Write and read the printed offset of a projectile block and replay it on placement.
@IfModPresent("create")
@Pseudo
@Mixin(LaunchedItem.ForBlockState.class)
public abstract class LaunchedBlockStateMixin implements OffsetLaunch {
    @Unique
    private static final String offgrid$OFFSET = "offgrid:offset";

    /**
     * Null means the launch has no offset, and every hook here then does nothing.
     */
    @Unique
    private @Nullable Vec3 offgrid$offset;

    @Override
    public void offgrid$setOffset(@Nullable Vec3 offset) {
        this.offgrid$offset = offset;
    }

    /// Once the block is placed on the server, apply the carried offset to it.
    @Inject(method = "place", at = @At("TAIL"), remap = false)
    private void offgrid$placeOffset(CallbackInfo ci, @Local(argsOnly = true) Level world) {
        // Needs both a stored offset and a ServerLevel level; otherwise placement stays exactly as
        // Create does it.
        if (this.offgrid$offset == null || !(world instanceof ServerLevel level)) return;

        // Cast through Object to reach the target position and state fields of the launched item.
        LaunchedItem.ForBlockState self = (LaunchedItem.ForBlockState) (Object) this;
        PrintedOverlay.printOffset(level, self.target, self.state, this.offgrid$offset);
    }

    @Inject(method = "serializeNBT", at = @At("RETURN"), remap = false)
    private void offgrid$saveOffset(CallbackInfoReturnable<CompoundTag> cir) {
        // No key is written without an offset, so saved launches without one are unchanged.
        if (this.offgrid$offset == null) return;

        // Stored as three doubles in x, y, z order; loading reads indices 0, 1, 2 in the same
        // order.
        ListTag offset = new ListTag();
        offset.add(DoubleTag.valueOf(this.offgrid$offset.x));
        offset.add(DoubleTag.valueOf(this.offgrid$offset.y));
        offset.add(DoubleTag.valueOf(this.offgrid$offset.z));
        // Adds to the compound serializeNBT returns, so the entry travels in the same tag.
        cir.getReturnValue().put(offgrid$OFFSET, offset);
    }

    @Inject(method = "readNBT", at = @At("TAIL"), remap = false)
    private void offgrid$loadOffset(CallbackInfo ci, @Local(argsOnly = true, ordinal = 0) CompoundTag nbt) {
        ListTag offset = nbt.getList(offgrid$OFFSET, Tag.TAG_DOUBLE);
        // Any list that does not hold exactly three entries sets the offset to null, so stale
        // values never survive a reload.
        this.offgrid$offset = offset.size() == 3 ? new Vec3(offset.getDouble(0), offset.getDouble(1), offset.getDouble(2)) : null;
    }
}
