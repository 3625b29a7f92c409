// Stand-in for Minecraft's ModelBlockRenderer: writes a block model's quads into a vertex consumer, leaving out the faces
// their neighbours hide, each lit by the light beside it and tinted by the block colours. The smooth (ambient
// occlusion) path lights like the flat one: the stand-in draws no shading.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.BiFunction;

import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

import standin.fabric.IndigoStandIn;

public class ModelBlockRenderer {
    private static final Direction[] DIRECTIONS = Direction.values();
    private final BlockColors blockColors;

    public ModelBlockRenderer(BlockColors blockColors) {
        this.blockColors = blockColors;
    }

    public void tesselateBlock(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack, VertexConsumer consumer,
                               boolean checkSides, RandomSource random, long seed, int packedOverlay) {
        // Fabric API's renderer draws the models that are no plain vanilla models, as it does in the game
        if (!model.isVanillaAdapter() && RendererAccess.INSTANCE.getRenderer() instanceof IndigoStandIn renderer) {
            renderer.tesselate(this.blockColors, level, model, state, pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
            return;
        }
        // Minecraft also requires the ambient occlusion option to be on, but this stub goes only
        // by the model and the state's light emission; a torch, emitting 14, takes the flat path.
        boolean smooth = model.useAmbientOcclusion() && state.getLightEmission() == 0;
        Vec3 offset = state.getOffset(level, pos);
        poseStack.pushPose();
        poseStack.translate(offset.x, offset.y, offset.z);
        if (smooth) {
            tesselateWithAO(level, model, state, pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
        } else {
            tesselateWithoutAO(level, model, state, pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
        }
        poseStack.popPose();
    }

    /** NeoForge's: the model's quads for its data and one render type only. */
    public void tesselateBlock(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack, VertexConsumer consumer,
                               boolean checkSides, RandomSource random, long seed, int packedOverlay, ModelData data, @Nullable RenderType renderType) {
        Vec3 offset = state.getOffset(level, pos);
        poseStack.pushPose();
        poseStack.translate(offset.x, offset.y, offset.z);
        tesselateFaces(level, (side, rand) -> model.getQuads(state, side, rand, data, renderType), state, pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
        poseStack.popPose();
    }

    public void tesselateWithAO(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack, VertexConsumer consumer,
                                boolean checkSides, RandomSource random, long seed, int packedOverlay) {
        tesselateFaces(level, (side, rand) -> model.getQuads(state, side, rand), state, pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
    }

    public void tesselateWithoutAO(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack, VertexConsumer consumer,
                                   boolean checkSides, RandomSource random, long seed, int packedOverlay) {
        tesselateFaces(level, (side, rand) -> model.getQuads(state, side, rand), state, pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
    }

    /** Each side's quads, where that side shows, lit from beside it; then the unculled quads, lit at the block. */
    private void tesselateFaces(BlockAndTintGetter level, BiFunction<Direction, RandomSource, List<BakedQuad>> model, BlockState state, BlockPos pos,
                                PoseStack poseStack, VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int packedOverlay) {
        BufferBuilder.drawing(pos, state);
        for (Direction direction : DIRECTIONS) {
            random.setSeed(seed);
            List<BakedQuad> quads = model.apply(direction, random);
            if (quads.isEmpty()) continue;
            BlockPos neighbor = pos.relative(direction);
            if (!checkSides || Block.shouldRenderFace(state, level, pos, direction, neighbor)) {
                putQuads(level, state, pos, poseStack.last(), consumer, quads, LevelRenderer.getLightColor(level, state, neighbor), packedOverlay);
            }
        }
        random.setSeed(seed);
        List<BakedQuad> quads = model.apply(null, random);
        // Minecraft's flat path lights an unculled quad that lies flush on a block face from the
        // block beside that face; here every unculled quad takes the light at the block itself.
        if (!quads.isEmpty()) putQuads(level, state, pos, poseStack.last(), consumer, quads, LevelRenderer.getLightColor(level, state, pos), packedOverlay);
        BufferBuilder.drawing(null, null);
    }

    private void putQuads(BlockAndTintGetter level, BlockState state, BlockPos pos, PoseStack.Pose pose, VertexConsumer consumer, List<BakedQuad> quads, int packedLight, int packedOverlay) {
        for (BakedQuad quad : quads) {
            float red = 1.0F;
            float green = 1.0F;
            float blue = 1.0F;
            if (quad.isTinted()) {
                int color = this.blockColors.getColor(state, level, pos, quad.getTintIndex());
                red = (color >> 16 & 0xFF) / 255.0F;
                green = (color >> 8 & 0xFF) / 255.0F;
                blue = (color & 0xFF) / 255.0F;
            }
            consumer.putBulkData(pose, quad, red, green, blue, 1.0F, packedLight, packedOverlay);
        }
    }

    /** Draws a whole model with one colour for its tinted quads and one light, as outside the level. */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model, float red, float green, float blue,
                            int packedLight, int packedOverlay) {
        RandomSource random = RandomSource.create();
        for (Direction direction : DIRECTIONS) {
            random.setSeed(42L);
            renderQuadList(pose, consumer, red, green, blue, model.getQuads(state, direction, random), packedLight, packedOverlay);
        }
        random.setSeed(42L);
        renderQuadList(pose, consumer, red, green, blue, model.getQuads(state, null, random), packedLight, packedOverlay);
    }

    private static void renderQuadList(PoseStack.Pose pose, VertexConsumer consumer, float red, float green, float blue, List<BakedQuad> quads,
                                       int packedLight, int packedOverlay) {
        for (BakedQuad quad : quads) {
            float r = quad.isTinted() ? Math.max(0.0F, Math.min(1.0F, red)) : 1.0F;
            float g = quad.isTinted() ? Math.max(0.0F, Math.min(1.0F, green)) : 1.0F;
            float b = quad.isTinted() ? Math.max(0.0F, Math.min(1.0F, blue)) : 1.0F;
            consumer.putBulkData(pose, quad, r, g, b, 1.0F, packedLight, packedOverlay);
        }
    }
}
