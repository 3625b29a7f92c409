/*
 * Reads ServerGamePacketListenerImpl's awaitingPositionFromClient through offgrid$getAwaitingPositionFromClient. The value is
 * nullable, so callers must handle a missing position.
 */
package dev.zalvenex.offgrid.mixin.access;

import net.minecraft.world.phys.Vec3;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerGamePacketListenerImpl.class)
public interface ServerGamePacketListenerImplAccessor {
    @Accessor("awaitingPositionFromClient")
    @Nullable
    Vec3 offgrid$getAwaitingPositionFromClient();
}
