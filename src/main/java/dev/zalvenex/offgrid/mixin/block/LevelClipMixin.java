/*
 * Overrides Level's clipWithInteractionOverride for ray clips against a single block position.
 * Raycasts.clipBlock computes the block's own hit first, and that result is handed to
 * Raycasts.clip, whose answer is what the clip returns.
 */
package dev.zalvenex.offgrid.mixin.block;

import dev.zalvenex.offgrid.world.Raycasts;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(Level.class)
public abstract class LevelClipMixin implements BlockGetter {
    @Override
    public @Nullable BlockHitResult clipWithInteractionOverride(Vec3 from,
                                             Vec3 to,
                                             BlockPos pos,
                                             VoxelShape shape,
                                             BlockState state) {
        // A mixin's this has the mixin class's static type, so it is cast through Object to reach
        // the Level instance.
        Level level = (Level) (Object) this;
        return Raycasts.clip(level, from, to, pos,
                Raycasts.clipBlock(level, from, to, pos, shape, state));
    }
}
