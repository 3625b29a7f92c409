/*
 * Exposes private members of MultiPlayerGameMode for offgrid's client interaction code: two invokers, plus a
 * getter and a setter over the same int field destroyDelay.
 */
package dev.zalvenex.offgrid.mixin.client;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(MultiPlayerGameMode.class)
public interface MultiPlayerGameModeAccessor {
    @Invoker("ensureHasSentCarriedItem")
    void offgrid$ensureHasSentCarriedItem();
    /**
     * Calls made through this invoker still pass through the wrapper MultiPlayerGameModeMixin
     * places on performUseItemOn.
     */
    @Invoker("performUseItemOn")
    InteractionResult offgrid$performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit);
    @Accessor("destroyDelay")
    int offgrid$getDestroyDelay();
    @Accessor("destroyDelay")
    void offgrid$setDestroyDelay(int delay);
}
