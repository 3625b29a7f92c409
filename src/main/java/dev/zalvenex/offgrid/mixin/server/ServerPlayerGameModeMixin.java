/*
 * Wraps class_3225.method_14262 so the use of an item on a block runs inside Transaction.run for
 * the acting player, passing all five arguments through unchanged and returning the interaction
 * result the transaction yields.
 */
package dev.zalvenex.offgrid.mixin.server;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.Transaction;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;

/** Runs item use on blocks inside a transaction for the player. */
@Mixin(class_3225.class)
public abstract class ServerPlayerGameModeMixin {

    @WrapMethod(method = "method_14262")
    private class_1269 offgrid$transactUse(class_3222 player, class_1937 level, class_1799 stack,
                                           class_1268 hand, class_3965 hit,
                                           Operation<class_1269> original) {
        // The original call is deferred in a lambda, so it runs only when Transaction.run invokes
        // the supplier.
        return Transaction.run(player, () -> original.call(player, level, stack, hand, hit));
    }
}
