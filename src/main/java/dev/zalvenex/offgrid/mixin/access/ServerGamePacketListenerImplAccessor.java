/*
 * Reads class_3244's field_14119 through offgrid$getAwaitingPositionFromClient. The value is
 * nullable, so callers must handle a missing position.
 */
package dev.zalvenex.offgrid.mixin.access;

import net.minecraft.class_243;
import net.minecraft.class_3244;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3244.class)
public interface ServerGamePacketListenerImplAccessor {
    @Accessor("field_14119")
    @Nullable
    class_243 offgrid$getAwaitingPositionFromClient();
}
