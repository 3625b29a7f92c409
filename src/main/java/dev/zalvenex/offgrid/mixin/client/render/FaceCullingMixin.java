/*
 * Wraps the neighbour-state lookup inside shouldRenderFace so that Connections.forCulling can choose
 * the state that face culling compares against. The real neighbour state is still fetched and
 * passed along, and the state being culled is taken from the method's own arguments.
 */
package dev.zalvenex.offgrid.mixin.client.render;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.world.Connections;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets {@link Connections} decide which neighbour state face culling compares against.
 */
@Mixin(Block.class)
public abstract class FaceCullingMixin {

    @WrapOperation(
            method = "shouldRenderFace",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/BlockGetter;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"
            )
    )
    private static BlockState offgrid$cullAgainstBlocklogged(BlockGetter level, BlockPos neighbour,
                                                            Operation<BlockState> original,
                                                            @Local(argsOnly = true) BlockState state) {
        // The original lookup always runs first. forCulling receives its result and returns
        // whichever state the comparison should use, which may be that same result.
        return Connections.forCulling(state, level, neighbour, original.call(level, neighbour));
    }
}
