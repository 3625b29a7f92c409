// Stand-in for Sodium's ChunkBuilderMeshingTask: builds a section's geometry in the game's place, from a LevelSlice:
// each model-shaped block drawn by the BlockRenderer, and on NeoForge the mods' additional section renderers, drawn
// through Sodium's vertex consumers; the block entities that have renderers are listed.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.tasks;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers.ChunkModelBuilder;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers.ChunkVertexConsumer;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;
import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SectionBufferBuilderPack;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.AddSectionGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

import standin.launch.Patched;

public class ChunkBuilderMeshingTask {
    private final ClientLevel level;
    private final SectionPos sectionPos;

    public ChunkBuilderMeshingTask(ClientLevel level, SectionPos sectionPos) {
        this.level = level;
        this.sectionPos = sectionPos;
    }

    public SectionCompiler.Results execute(SectionBufferBuilderPack buffers) {
        SectionCompiler.Results results = new SectionCompiler.Results();
        BlockPos origin = this.sectionPos.origin();
        LevelSlice slice = new LevelSlice(this.level);
        Map<RenderType, BufferBuilder> layers = new LinkedHashMap<>();
        Map<RenderType, ChunkModelBuilder> builders = new LinkedHashMap<>();
        BlockRenderer renderer = new BlockRenderer(slice, type -> builders.computeIfAbsent(type, t -> new ChunkModelBuilder(layers.computeIfAbsent(t, buffers::buffer))));
        List<AddSectionGeometryEvent.AdditionalSectionRenderer> additional = Patched.neoForge
                ? NeoForge.EVENT_BUS.post(new AddSectionGeometryEvent(origin, this.level)).getAdditionalRenderers() : List.of();
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(15, 15, 15))) {
            BlockState state = slice.getBlockState(pos);
            BlockEntity blockEntity = state.hasBlockEntity() ? slice.getBlockEntity(pos) : null;
            if (blockEntity != null && Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(blockEntity) != null) results.blockEntities.add(blockEntity);
            // Only model-shaped block states are drawn and fluids are never meshed in this stub,
            // unlike Sodium, whose meshing task also renders each position's fluid state through
            // its fluid renderer.
            if (state.getRenderShape() != RenderShape.MODEL) continue;
            BufferBuilder.drawing(pos, state);
            renderer.renderModel(Minecraft.getInstance().getBlockRenderer().getBlockModel(state), state, pos, origin);
            BufferBuilder.drawing(null, null);
        }
        AddSectionGeometryEvent.SectionRenderingContext context = new AddSectionGeometryEvent.SectionRenderingContext(
                type -> new ChunkVertexConsumer(builders.computeIfAbsent(type, t -> new ChunkModelBuilder(layers.computeIfAbsent(t, buffers::buffer)))), slice, new PoseStack());
        for (AddSectionGeometryEvent.AdditionalSectionRenderer extra : additional) extra.render(context);
        for (Map.Entry<RenderType, BufferBuilder> entry : layers.entrySet()) {
            if (!entry.getValue().vertices().isEmpty()) results.renderedLayers.put(entry.getKey(), entry.getValue().vertices());
        }
        return results;
    }
}
