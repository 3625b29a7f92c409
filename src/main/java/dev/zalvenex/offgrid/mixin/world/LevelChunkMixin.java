/*
 * After method_12010 returns, passes the previous and new states to Layers.onReplaced on every
 * level. On server levels only, it also passes them to Overlays.onBlockChanged. The returned value
 * is never altered.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Layers;
import dev.zalvenex.offgrid.world.Overlays;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Notifies layers and, on the server, overlays whenever a chunk replaces a block state. */
@Mixin(class_2818.class)
public abstract class LevelChunkMixin {
    @ModifyReturnValue(
            method = "method_12010",
            at = @At("RETURN"))
    private @Nullable class_2680 offgrid$validateOffgrid(
            @Nullable class_2680 previous, class_2338 pos, class_2680 state, boolean moving) {
        // A null return means nothing was replaced.
        if (previous == null) {
            return null;
        }

        // The level comes from the chunk itself, because the target's arguments carry only the
        // position, new state and moving flag.
        class_1937 level = ((class_2818) (Object) this).method_12200();
        // Layers are notified before overlays, and on both client and server.
        Layers.onReplaced(level, pos, previous, state);
        if (level instanceof class_3218 serverLevel) {
            Overlays.onBlockChanged(serverLevel, pos, previous, state);
        }
        // Returned unchanged so callers still see vanilla's previous state.
        return previous;
    }
}
