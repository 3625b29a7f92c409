/*
 * Wraps ServerPlayerGameMode.useItemOn so the use of an item on a block runs inside Transaction.run for
 * the acting player, passing all five arguments through unchanged and returning the interaction
 * result the transaction yields.
 */
package dev.zalvenex.offgrid.mixin.server;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.Transaction;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;

/** Runs item use on blocks inside a transaction for the player. */
@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {

    @WrapMethod(method = "useItemOn")
    private InteractionResult offgrid$transactUse(ServerPlayer player, Level level, ItemStack stack,
                                           InteractionHand hand, BlockHitResult hit,
                                           Operation<InteractionResult> original) {
        // The original call is deferred in a lambda, so it runs only when Transaction.run invokes
        // the supplier.
        return Transaction.run(player, () -> original.call(player, level, stack, hand, hit));
    }
}
