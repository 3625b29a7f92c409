/*
 * Exposes the level's private getBlockStatePredictionHandler as an invoker, so other code can obtain its BlockStatePredictionHandler
 * instance.
 */
package dev.zalvenex.offgrid.mixin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ClientLevel.class)
public interface ClientLevelAccessor {
    @Invoker("getBlockStatePredictionHandler")
    BlockStatePredictionHandler offgrid$getBlockStatePredictionHandler();
}
