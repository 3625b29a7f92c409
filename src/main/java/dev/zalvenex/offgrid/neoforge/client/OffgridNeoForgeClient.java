/*
 * Client entry point on NeoForge. The constructor runs the shared client init and registers
 * mod-bus listeners for block colors and model baking, plus game-bus listeners for section
 * geometry and level render stages. Baking replaces each mixed slab state's model with
 * NeoForgeMixedSlabModel. Section building collects overlays and adds a renderer for them, and the
 * after-block-entities stage draws overlay block entities.
 */
package dev.zalvenex.offgrid.neoforge.client;

import dev.zalvenex.offgrid.client.ClientCells;
import dev.zalvenex.offgrid.client.MixedSlabColors;
import dev.zalvenex.offgrid.client.OffgridClient;
import dev.zalvenex.offgrid.client.OverlayBlockEntities;
import dev.zalvenex.offgrid.client.OverlayGeometry;
import dev.zalvenex.offgrid.compat.Integrations;
import dev.zalvenex.offgrid.neoforge.compat.polytone.PolytoneOverlayLights;
import dev.zalvenex.offgrid.registry.OffgridBlocks;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.AddSectionGeometryEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "offgrid", dist = Dist.CLIENT)
public class OffgridNeoForgeClient {
    public OffgridNeoForgeClient(IEventBus modBus) {
        OffgridClient.init();
        modBus.addListener(OffgridNeoForgeClient::onBlockColors);
        modBus.addListener(OffgridNeoForgeClient::onModifyBakingResult);
        NeoForge.EVENT_BUS.addListener(OffgridNeoForgeClient::onSectionGeometry);
        NeoForge.EVENT_BUS.addListener(OffgridNeoForgeClient::onRenderStage);
        // Only when the Polytone integration is loaded are ClientCells dirty notifications
        // forwarded to PolytoneOverlayLights.markDirty.
        if (Integrations.isLoaded("polytone")) {
            ClientCells.addDirtyListener(PolytoneOverlayLights::markDirty);
        }
    }

    private static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        // MixedSlabColors.getColor serves the mixed slab block, including the shifted tint indices
        // that NeoForgeMixedSlabModel gives second-half quads.
        event.register(MixedSlabColors::getColor, OffgridBlocks.getMixedSlab());
    }

    private static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        Map<ModelResourceLocation, BakedModel> models = event.getModels();
        // Every possible mixed slab state gets its baked model wrapped, with the original kept as
        // the fallback; states with no model under their location are skipped.
        for (BlockState state : OffgridBlocks.getMixedSlab().getStateDefinition().getPossibleStates()) {
            ModelResourceLocation location = BlockModelShaper.stateToModelLocation(state);
            BakedModel fallback = models.get(location);
            if (fallback != null) {
                models.put(location, new NeoForgeMixedSlabModel(fallback));
            }
        }
    }

    private static void onSectionGeometry(AddSectionGeometryEvent event) {
        // An immutable copy is taken because the renderer lambda keeps the origin after this
        // handler returns.
        BlockPos origin = event.getSectionOrigin().immutable();
        List<NeoForgeOverlayGeometry.Prepared> prepared = NeoForgeOverlayGeometry.prepare(event.getLevel(), OverlayGeometry.collect(event.getLevel(), origin));
        // Sections with no prepared overlays get no extra renderer.
        if (!prepared.isEmpty()) {
            event.addRenderer(context -> NeoForgeOverlayGeometry.render(context, origin, prepared));
        }
    }

    private static void onRenderStage(RenderLevelStageEvent event) {
        // Drawing happens only at the AFTER_BLOCK_ENTITIES stage, once the level's block entities
        // are drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Passes the camera position, the main buffer source, the frustum and the partial tick
        // read with false to OverlayBlockEntities.render.
        OverlayBlockEntities.render(event.getPoseStack(), event.getCamera().getPosition(), minecraft.renderBuffers().bufferSource(), event.getFrustum(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
    }
}
