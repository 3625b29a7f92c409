/*
 * Wraps the neighbour-state lookup inside method_9607 so that Connections.forCulling can choose
 * the state that face culling compares against. The real neighbour state is still fetched and
 * passed along, and the state being culled is taken from the method's own arguments.
 */
package dev.zalvenex.offgrid.mixin.client.render;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.world.Connections;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets {@link Connections} decide which neighbour state face culling compares against.
 */
@Mixin(class_2248.class)
public abstract class FaceCullingMixin {

    @WrapOperation(
            method = "method_9607",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1922;method_8320(Lnet/minecraft/class_2338;)Lnet/minecraft/class_2680;"
            )
    )
    private static class_2680 offgrid$cullAgainstBlocklogged(class_1922 level, class_2338 neighbour,
                                                            Operation<class_2680> original,
                                                            @Local(argsOnly = true) class_2680 state) {
        // The original lookup always runs first. forCulling receives its result and returns
        // whichever state the comparison should use, which may be that same result.
        return Connections.forCulling(state, level, neighbour, original.call(level, neighbour));
    }
}
