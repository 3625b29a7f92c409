/*
 * Fabric's client entry point, run after the shared OffgridClient.init(). It registers receivers
 * for every clientbound packet type and forwards client world ticks and chunk load and unload
 * events to OffgridEvents. It also registers the mixed slab color provider, replaces the mixed
 * slab's baked model with FabricMixedSlabModel, and draws overlay block entities after entities
 * each frame. Serverbound types are skipped here because FabricNetwork gives them a server
 * receiver.
 */
package dev.zalvenex.offgrid.fabric.client;

import dev.zalvenex.offgrid.client.MixedSlabColors;
import dev.zalvenex.offgrid.client.OffgridClient;
import dev.zalvenex.offgrid.client.OverlayBlockEntities;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.PacketType;
import dev.zalvenex.offgrid.registry.OffgridBlocks;
import dev.zalvenex.offgrid.world.OffgridEvents;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public final class OffgridFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        OffgridClient.init();

        for (PacketType<?> type : OffgridNetwork.all()) {
            if (!type.isServerbound()) {
                registerReceiver(type);
            }
        }

        ClientTickEvents.END_WORLD_TICK.register(OffgridEvents::onClientLevelTick);
        // The same OffgridEvents chunk handlers serve both client and server chunk events.
        ClientChunkEvents.CHUNK_LOAD.register(OffgridEvents::onChunkLoad);
        ClientChunkEvents.CHUNK_UNLOAD.register(OffgridEvents::onChunkUnload);

        // MixedSlabColors receives tint indices from FabricMixedSlabModel, with the second half's
        // indices shifted up by SECOND_TINT_OFFSET.
        ColorProviderRegistry.BLOCK.register(MixedSlabColors::getColor, OffgridBlocks.getMixedSlab());

        // Wrap the mixed slab's baked model so each half is rendered from its own state
        ModelLoadingPlugin.register(ctx -> ctx.modifyModelAfterBake().register((model, modifier) ->
                modifier.topLevelId() != null && modifier.topLevelId().id().equals(OffgridBlocks.MIXED_SLAB_ID)
                        ? new FabricMixedSlabModel(model) : model));

        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            // Overlay rendering is skipped in any frame where the matrix stack or the consumers
            // are null.
            if (context.matrixStack() != null && context.consumers() != null) {
                OverlayBlockEntities.render(context.matrixStack(), context.camera().getPosition(), context.consumers(),
                        context.frustum(), context.tickCounter().getGameTimeDeltaPartialTick(false));
            }
        });
    }

    private static <T> void registerReceiver(PacketType<T> type) {
        // Unlike the server receiver, this one hands the whole payload to its own handleOnClient
        // rather than unwrapping the value first.
        ClientPlayNetworking.registerGlobalReceiver(type.getPayloadType(),
                (payload, context) -> payload.handleOnClient());
    }
}
