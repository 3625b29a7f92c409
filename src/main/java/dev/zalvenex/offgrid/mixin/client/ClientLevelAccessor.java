/*
 * Exposes the level's private method_41925 as an invoker, so other code can obtain its class_7202
 * instance.
 */
package dev.zalvenex.offgrid.mixin.client;

import net.minecraft.class_638;
import net.minecraft.class_7202;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_638.class)
public interface ClientLevelAccessor {
    @Invoker("method_41925")
    class_7202 offgrid$getBlockStatePredictionHandler();
}
