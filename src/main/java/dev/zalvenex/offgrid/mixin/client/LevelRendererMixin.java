/*
 * When an overlay outline exists at the targeted position, it replaces the shape the level
 * renderer outlines for that block.
 */
package dev.zalvenex.offgrid.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.client.OverlayOutline;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    /**
     * OverlayOutline.shape is checked first. A non-null shape is returned as-is and the block
     * state's own shape is never computed, while null falls back to that shape with the unchanged
     * arguments. The overlay lookup uses only level and pos, so state and context never affect the
     * overlay shape.
     */
    @WrapOperation(method = "renderHitOutline",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/state/BlockState;getShape(Lnet/minecraft/world/level/BlockGetter;"
                            + "Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;"))
    private VoxelShape offgrid$overlayOutline(final BlockState state, final BlockGetter level,
                                             final BlockPos pos, final CollisionContext context,
                                             final Operation<VoxelShape> original) {
        final VoxelShape overlay = OverlayOutline.shape(level, pos);
        return overlay == null ? original.call(state, level, pos, context) : overlay;
    }
}
