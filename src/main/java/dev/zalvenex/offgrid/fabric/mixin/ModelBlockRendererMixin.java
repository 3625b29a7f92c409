/*
 * Intercepts both tessellation paths of ModelBlockRenderer, tesselateWithAO and tesselateWithoutAO, so that a
 * FabricMixedSlabModel is never drawn as itself. Instead, the two halves stored in the
 * MixedSlabBlockEntity at that position are each drawn with their own model through the same path.
 * The calls for the halves re-enter the injected handler. They only take the split branch again if
 * a half's model is itself a FabricMixedSlabModel, so each half normally falls through to the
 * original tessellation.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import dev.zalvenex.offgrid.fabric.client.FabricMixedSlabModel;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.util.RandomSource;
import net.minecraft.client.renderer.block.ModelBlockRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelBlockRenderer.class)
public abstract class ModelBlockRendererMixin {

    /**
     * Shadowed so that the handler can call the very method it injects into, once for each half;
     * each of those calls passes through the head injection again.
     */
    @Shadow
    public abstract void tesselateWithAO(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos,
                                 PoseStack poseStack, VertexConsumer consumer, boolean checkSides,
                                 RandomSource random, long seed, int packedOverlay);

    @Shadow
    public abstract void tesselateWithoutAO(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos,
                                    PoseStack poseStack, VertexConsumer consumer, boolean checkSides,
                                    RandomSource random, long seed, int packedOverlay);

    @Inject(method = "tesselateWithAO", at = @At("HEAD"), cancellable = true)
    private void offgrid$tesselateHalvesWithAO(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos,
                                            PoseStack poseStack, VertexConsumer consumer, boolean checkSides,
                                            RandomSource random, long seed, int packedOverlay, CallbackInfo ci) {
        if (!(model instanceof FabricMixedSlabModel)) return;
        // Cancelled before the block entity check, so a mixed model at a position without a
        // complete MixedSlabBlockEntity draws nothing rather than falling back to the original
        // rendering.
        ci.cancel();

        if (!(level.getBlockEntity(pos) instanceof MixedSlabBlockEntity blockEntity) || !blockEntity.isComplete()) return;
        // Both halves share the same pos, pose stack, consumer, random and seed, and are written
        // into the same consumer, first and then second.
        tesselateWithAO(level, offgrid$model(blockEntity.getFirst()), blockEntity.getFirst(), pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
        tesselateWithAO(level, offgrid$model(blockEntity.getSecond()), blockEntity.getSecond(), pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
    }

    @Inject(method = "tesselateWithoutAO", at = @At("HEAD"), cancellable = true)
    private void offgrid$tesselateHalvesWithoutAO(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos,
                                               PoseStack poseStack, VertexConsumer consumer, boolean checkSides,
                                               RandomSource random, long seed, int packedOverlay, CallbackInfo ci) {
        // Same handling as the tesselateWithAO hook, mirrored here so that both tessellation branches
        // split the halves in the same way.
        if (!(model instanceof FabricMixedSlabModel)) return;
        ci.cancel();

        if (!(level.getBlockEntity(pos) instanceof MixedSlabBlockEntity blockEntity) || !blockEntity.isComplete()) return;
        tesselateWithoutAO(level, offgrid$model(blockEntity.getFirst()), blockEntity.getFirst(), pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
        tesselateWithoutAO(level, offgrid$model(blockEntity.getSecond()), blockEntity.getSecond(), pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
    }

    // Looks up the baked model of a single slab half
    private static BakedModel offgrid$model(BlockState half) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(half);
    }
}
