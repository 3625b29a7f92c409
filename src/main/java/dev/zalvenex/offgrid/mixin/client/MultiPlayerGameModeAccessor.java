/*
 * Exposes private members of class_636 for offgrid's client interaction code: two invokers, plus a
 * getter and a setter over the same int field field_3716.
 */
package dev.zalvenex.offgrid.mixin.client;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_636.class)
public interface MultiPlayerGameModeAccessor {
    @Invoker("method_2911")
    void offgrid$ensureHasSentCarriedItem();
    /**
     * Calls made through this invoker still pass through the wrapper MultiPlayerGameModeMixin
     * places on method_41934.
     */
    @Invoker("method_41934")
    class_1269 offgrid$performUseItemOn(class_746 player, class_1268 hand, class_3965 hit);
    @Accessor("field_3716")
    int offgrid$getDestroyDelay();
    @Accessor("field_3716")
    void offgrid$setDestroyDelay(int delay);
}
