// Stand-in for Minecraft's BlockRenderDispatcher: finds block states' models and has them drawn.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class BlockRenderDispatcher {
    private final ModelManager modelManager;
    private final ModelBlockRenderer modelRenderer;
    private final RandomSource random = RandomSource.create();

    public BlockRenderDispatcher(ModelManager modelManager, BlockColors blockColors) {
        this.modelManager = modelManager;
        this.modelRenderer = new ModelBlockRenderer(blockColors);
    }

    public BakedModel getBlockModel(BlockState state) {
        return this.modelManager.getBlockModel(state);
    }

    public ModelBlockRenderer getModelRenderer() {
        return this.modelRenderer;
    }

    /** Draws the state's model into a section's buffer. */
    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack, VertexConsumer consumer, boolean checkSides, RandomSource random) {
        // Exceptions from tesselation pass straight up in both renderBatched methods; Minecraft
        // catches them and rethrows a crash report naming the block being tesselated.
        if (state.getRenderShape() != RenderShape.MODEL) return;
        this.modelRenderer.tesselateBlock(level, getBlockModel(state), state, pos, poseStack, consumer, checkSides, random, state.getSeed(pos), OverlayTexture.NO_OVERLAY);
    }

    /** NeoForge's: draws the state's model's quads of one render type, for its model data. */
    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack, VertexConsumer consumer, boolean checkSides,
                              RandomSource random, ModelData data, @Nullable RenderType renderType) {
        if (state.getRenderShape() != RenderShape.MODEL) return;
        this.modelRenderer.tesselateBlock(level, getBlockModel(state), state, pos, poseStack, consumer, checkSides, random, state.getSeed(pos), OverlayTexture.NO_OVERLAY, data, renderType);
    }

    /** Draws the state's model through a consumer that lays the breaking cracks over it. */
    public void renderBreakingTexture(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack, VertexConsumer consumer) {
        if (state.getRenderShape() != RenderShape.MODEL) return;
        this.modelRenderer.tesselateBlock(level, getBlockModel(state), state, pos, poseStack, consumer, true, this.random, state.getSeed(pos), OverlayTexture.NO_OVERLAY);
    }
}
