/*
 * After setBlockState returns, passes the previous and new states to Layers.onReplaced on every
 * level. On server levels only, it also passes them to Overlays.onBlockChanged. The returned value
 * is never altered.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Layers;
import dev.zalvenex.offgrid.world.Overlays;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Notifies layers and, on the server, overlays whenever a chunk replaces a block state. */
@Mixin(LevelChunk.class)
public abstract class LevelChunkMixin {
    @ModifyReturnValue(
            method = "setBlockState",
            at = @At("RETURN"))
    private @Nullable BlockState offgrid$notifyReplaced(
            @Nullable BlockState previous, BlockPos pos, BlockState state, boolean moving) {
        // A null return means nothing was replaced.
        if (previous == null) {
            return null;
        }

        // The level comes from the chunk itself, because the target's arguments carry only the
        // position, new state and moving flag.
        Level level = ((LevelChunk) (Object) this).getLevel();
        // Layers are notified before overlays, and on both client and server.
        Layers.onReplaced(level, pos, previous, state);
        if (level instanceof ServerLevel serverLevel) {
            Overlays.onBlockChanged(serverLevel, pos, previous, state);
        }
        // Returned unchanged so callers still see vanilla's previous state.
        return previous;
    }
}
