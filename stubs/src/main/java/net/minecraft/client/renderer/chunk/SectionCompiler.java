// Stand-in for Minecraft's SectionCompiler: builds a 16-block section's geometry: each model-shaped block drawn into the
// buffer of its chunk layer, and the block entities that have renderers.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SectionBufferBuilderPack;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SectionCompiler {
    private final BlockRenderDispatcher blockRenderer;
    private final BlockEntityRenderDispatcher blockEntityRenderer;

    public SectionCompiler(BlockRenderDispatcher blockRenderer, BlockEntityRenderDispatcher blockEntityRenderer) {
        this.blockRenderer = blockRenderer;
        this.blockEntityRenderer = blockEntityRenderer;
    }

    public Results compile(SectionPos sectionPos, RenderChunkRegion region, SectionBufferBuilderPack sectionBufferBuilderPack) {
        Results results = new Results();
        BlockPos origin = sectionPos.origin();
        Map<RenderType, BufferBuilder> startedLayers = new LinkedHashMap<>();
        RandomSource random = RandomSource.create();
        PoseStack poseStack = new PoseStack();
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(15, 15, 15))) {
            BlockState state = region.getBlockState(pos);
            if (state.hasBlockEntity()) {
                BlockEntity blockEntity = region.getBlockEntity(pos);
                if (blockEntity != null && this.blockEntityRenderer.getRenderer(blockEntity) != null) results.blockEntities.add(blockEntity);
            }
            if (state.getRenderShape() == RenderShape.MODEL) {
                BufferBuilder builder = getOrBeginLayer(startedLayers, sectionBufferBuilderPack, ItemBlockRenderTypes.getChunkRenderType(state));
                poseStack.pushPose();
                poseStack.translate(pos.getX() - origin.getX(), pos.getY() - origin.getY(), pos.getZ() - origin.getZ());
                this.blockRenderer.renderBatched(state, pos, region, poseStack, builder, true, random);
                poseStack.popPose();
            }
        }
        for (Map.Entry<RenderType, BufferBuilder> entry : startedLayers.entrySet()) {
            if (!entry.getValue().vertices().isEmpty()) results.renderedLayers.put(entry.getKey(), entry.getValue().vertices());
        }
        return results;
    }

    private BufferBuilder getOrBeginLayer(Map<RenderType, BufferBuilder> startedLayers, SectionBufferBuilderPack sectionBufferBuilderPack, RenderType renderType) {
        BufferBuilder builder = startedLayers.get(renderType);
        if (builder == null) {
            builder = sectionBufferBuilderPack.buffer(renderType);
            startedLayers.put(renderType, builder);
        }
        return builder;
    }

    /** A compiled section: the vertices of each layer drawn in it, relative to its origin, and its block entities. */
    public static final class Results {
        public final List<BlockEntity> blockEntities = new ArrayList<>();
        public final Map<RenderType, List<BufferBuilder.Vertex>> renderedLayers = new LinkedHashMap<>();
    }
}
