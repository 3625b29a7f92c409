/*
 * Builds and draws overlay block models into a chunk section. prepare runs while the section
 * geometry event has the level. For each entry it picks the state's block model, wrapped in
 * NeoForgeBlockloggedModel when the entry has open boxes, and computes that model's data with the
 * overlay and connection context in effect. render later replays the prepared list inside the
 * section renderer, translating each entry to its place relative to the section origin and
 * tessellating it once per render type. Shader tags are entered and exited around each entry, and
 * snow-covered overlays go through the Snow Real Magic path instead when that integration is
 * loaded.
 */
package dev.zalvenex.offgrid.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zalvenex.offgrid.client.OverlayGeometry;
import dev.zalvenex.offgrid.client.OverlayShaderTags;
import dev.zalvenex.offgrid.compat.Integrations;
import dev.zalvenex.offgrid.neoforge.client.compat.snowrealmagic.SnowRealMagicOverlayRender;
import dev.zalvenex.offgrid.world.Connections;
import dev.zalvenex.offgrid.world.Offsets;
import dev.zalvenex.offgrid.world.OverlayContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.AddSectionGeometryEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

public class NeoForgeOverlayGeometry {
    /**
     * Pairs an entry with its chosen model and model data so render reuses them without computing
     * them again.
     */
    public record Prepared(OverlayGeometry.Entry entry, BakedModel model, ModelData data) {
    }

    public static List<Prepared> prepare(Level level, List<OverlayGeometry.Entry> entries) {
        if (entries.isEmpty()) {
            return List.of();
        }
        BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();
        List<Prepared> prepared = new ArrayList<>(entries.size());
        for (OverlayGeometry.Entry entry : entries) {
            BlockState state = entry.state();
            BakedModel original = dispatcher.getBlockModel(state);
            BakedModel model = entry.open() == null ? original : new NeoForgeBlockloggedModel(original, entry.open());
            // A block entity is materialized at the host position only for states that have one;
            // its model data seeds the model's own lookup.
            BlockEntity blockEntity = state.hasBlockEntity() ? entry.overlay().materialize(level, entry.host()) : null;
            ModelData initial = blockEntity == null ? ModelData.EMPTY : blockEntity.getModelData();
            // OverlayContext.call and Connections.viewing wrap getModelData so whatever they set
            // up for the host and overlay is in effect while the model reads the level.
            ModelData data = OverlayContext.call(level, entry.host(), entry.overlay(), () ->
                    Connections.viewing(state, entry.host(), () -> model.getModelData(level, entry.host(), state, initial)));
            prepared.add(new Prepared(entry, model, data));
        }
        return prepared;
    }

    public static void render(AddSectionGeometryEvent.SectionRenderingContext context, BlockPos origin, List<Prepared> prepared) {
        BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();
        PoseStack poseStack = context.getPoseStack();
        // One random source is reused and reseeded per entry from state.getSeed at the host. The
        // same seed also goes to the tessellator, so an entry picks the same random variants on
        // every rebuild.
        RandomSource random = RandomSource.create();
        OverlayShaderTags tags = OverlayShaderTags.create();
        boolean snow = Integrations.isLoaded(Integrations.SNOW_REAL_MAGIC);
        Offsets.suppress(() -> {
            for (Prepared item : prepared) {
                OverlayGeometry.Entry entry = item.entry();
                BlockState state = entry.state();
                long seed = state.getSeed(entry.host());
                random.setSeed(seed);
                // enter must be paired with exit after the entry; in between, tags.tag wraps each
                // chunk buffer the entry writes to.
                tags.enter(entry);
                entry.view(() -> {
                    // The block entity is looked up only when Snow Real Magic is loaded; otherwise
                    // it stays null and the normal model path runs.
                    BlockEntity blockEntity = snow ? entry.overlay().getBlockEntity() : null;
                    if (blockEntity != null && SnowRealMagicOverlayRender.isSnowCovered(blockEntity)) {
                        // Pushing and popping around each draw keeps the translation from
                        // accumulating across entries and render types.
                        poseStack.pushPose();
                        poseStack.translate(entry.x(origin), entry.y(origin), entry.z(origin));
                        SnowRealMagicOverlayRender.render(blockEntity, entry.open(), context, tags, state, entry.host(), poseStack, entry.culls(), random, seed, OverlayTexture.NO_OVERLAY);
                        poseStack.popPose();
                        return;
                    }
                    // One tessellation per render type the prepared model reports for its data,
                    // each into that type's chunk buffer, with the entry's cull setting and seed.
                    for (RenderType type : item.model().getRenderTypes(state, random, item.data())) {
                        poseStack.pushPose();
                        poseStack.translate(entry.x(origin), entry.y(origin), entry.z(origin));
                        dispatcher.getModelRenderer().tesselateBlock(context.getRegion(), item.model(), state, entry.host(), poseStack, tags.tag(context.getOrCreateChunkBuffer(type)), entry.culls(), random, seed, OverlayTexture.NO_OVERLAY, item.data(), type);
                        poseStack.popPose();
                    }
                });
                tags.exit();
            }
        });
    }
}
