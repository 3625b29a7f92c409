// Stand-in for Minecraft's SectionCompiler: builds a 16-block section's geometry: each model-shaped block drawn into the
// buffer of its chunk layer, and the block entities that have renderers.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SectionBufferBuilderPack;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.AddSectionGeometryEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;

import standin.launch.Patched;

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
        // NeoForge asks the mods for more renderers of the section
        List<AddSectionGeometryEvent.AdditionalSectionRenderer> additional = Patched.neoForge
                ? NeoForge.EVENT_BUS.post(new AddSectionGeometryEvent(origin, Minecraft.getInstance().level)).getAdditionalRenderers() : List.of();
        // Unlike Minecraft's compiler, this stub draws no fluids, builds no visibility set for
        // occlusion culling and caches no block lighting.
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(15, 15, 15))) {
            BlockState state = region.getBlockState(pos);
            if (state.hasBlockEntity()) {
                BlockEntity blockEntity = region.getBlockEntity(pos);
                // Minecraft also puts a block entity whose renderer draws off screen in a separate
                // global list; here every one with a renderer goes in this one list.
                if (blockEntity != null && this.blockEntityRenderer.getRenderer(blockEntity) != null) results.blockEntities.add(blockEntity);
            }
            if (state.getRenderShape() == RenderShape.MODEL && Patched.neoForge) {
                // NeoForge draws the model once per render type it reports, with its block entity's model data
                BakedModel model = this.blockRenderer.getBlockModel(state);
                BlockEntity blockEntity = region.getBlockEntity(pos);
                ModelData data = model.getModelData(region, pos, state, blockEntity == null ? ModelData.EMPTY : blockEntity.getModelData());
                for (RenderType type : model.getRenderTypes(state, random, data)) {
                    poseStack.pushPose();
                    poseStack.translate(pos.getX() - origin.getX(), pos.getY() - origin.getY(), pos.getZ() - origin.getZ());
                    this.blockRenderer.renderBatched(state, pos, region, poseStack, getOrBeginLayer(startedLayers, sectionBufferBuilderPack, type), true, random, data, type);
                    poseStack.popPose();
                }
            } else if (state.getRenderShape() == RenderShape.MODEL) {
                BufferBuilder builder = getOrBeginLayer(startedLayers, sectionBufferBuilderPack, ItemBlockRenderTypes.getChunkRenderType(state));
                poseStack.pushPose();
                poseStack.translate(pos.getX() - origin.getX(), pos.getY() - origin.getY(), pos.getZ() - origin.getZ());
                this.blockRenderer.renderBatched(state, pos, region, poseStack, builder, true, random);
                poseStack.popPose();
            }
        }
        AddSectionGeometryEvent.SectionRenderingContext context = new AddSectionGeometryEvent.SectionRenderingContext(
                type -> getOrBeginLayer(startedLayers, sectionBufferBuilderPack, type), region, new PoseStack());
        for (AddSectionGeometryEvent.AdditionalSectionRenderer renderer : additional) renderer.render(context);
        for (Map.Entry<RenderType, BufferBuilder> entry : startedLayers.entrySet()) {
            // Minecraft builds mesh data for each layer and sorts the translucent layer's quads
            // for the camera; this stub keeps unsorted vertex lists.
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
