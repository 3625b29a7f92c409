/*
 * Wraps the per-position snow check inside tickPrecipitation and always returns its answer unchanged.
 * Only when that answer is false does Layers.snowfall run for the same top position, with the game
 * rule value as its layer limit.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.Layers;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Where vanilla would not place snow at the top position, offers the snowfall
 * to layers around hosts instead, up to the snow accumulation game rule.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelPrecipitationMixin {

    @WrapOperation(method = "tickPrecipitation", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/biome/Biome;shouldSnow(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;)Z"))
    private boolean offgrid$snowAroundHosts(Biome biome, LevelReader reader, BlockPos top, Operation<Boolean> original) {
        boolean snows = original.call(biome, reader, top);
        if (!snows) {
            ServerLevel self = (ServerLevel) (Object) this;
            // The rule is read on every call, so a change to it takes effect at the next snowfall
            // without any caching.
            int maxLayers = self.getGameRules().getInt(GameRules.RULE_SNOW_ACCUMULATION_HEIGHT);
            Layers.snowfall(self, biome, top, maxLayers);
        }
        return snows;
    }
}
