/*
 * Wraps the per-position snow check inside method_52370 and always returns its answer unchanged.
 * Only when that answer is false does Layers.snowfall run for the same top position, with the game
 * rule value as its layer limit.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.Layers;

import net.minecraft.class_1928;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4538;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Where vanilla would not place snow at the top position, offers the snowfall
 * to layers around hosts instead, up to the snow accumulation game rule.
 */
@Mixin(class_3218.class)
public abstract class ServerLevelPrecipitationMixin {

    @WrapOperation(method = "method_52370", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1959;method_8696(Lnet/minecraft/class_4538;Lnet/minecraft/class_2338;)Z"))
    private boolean offgrid$snowAroundHosts(class_1959 biome, class_4538 reader, class_2338 top, Operation<Boolean> original) {
        boolean snows = original.call(biome, reader, top);
        if (!snows) {
            class_3218 self = (class_3218) (Object) this;
            // The rule is read on every call, so a change to it takes effect at the next snowfall
            // without any caching.
            int maxLayers = self.method_8450().method_8356(class_1928.field_40883);
            Layers.snowfall(self, biome, top, maxLayers);
        }
        return snows;
    }
}
