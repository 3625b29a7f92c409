/*
 * Fabric's common entry point, which connects the shared mod to the game at startup. It registers
 * blocks, block entities and packet types, loads the config and initializes integrations. It then
 * routes server commands and world, chunk and connection events into OffgridEvents, which holds
 * the runtime behavior.
 */
package dev.zalvenex.offgrid.fabric;

import dev.zalvenex.offgrid.OffgridConfig;
import dev.zalvenex.offgrid.command.OffgridCommand;
import dev.zalvenex.offgrid.compat.Integrations;
import dev.zalvenex.offgrid.fabric.compat.snowrealmagic.SnowRealMagicCover;
import dev.zalvenex.offgrid.registry.OffgridBlocks;
import dev.zalvenex.offgrid.world.Covers;
import dev.zalvenex.offgrid.world.OffgridEvents;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class OffgridFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        OffgridBlocks.registerBlocks((id, block) -> Registry.register(BuiltInRegistries.BLOCK, id, block));
        OffgridBlocks.registerBlockEntities((id, type) -> Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id, type));

        FabricNetwork.register();
        OffgridConfig.get();
        Integrations.init();

        // The extra cover is only constructed and added when the snowrealmagic mod is reported as
        // loaded.
        if (Integrations.isLoaded(Integrations.SNOW_REAL_MAGIC)) {
            Covers.addCover(new SnowRealMagicCover());
        }

        CommandRegistrationCallback.EVENT.register((dispatcher, registries, selection) ->
                dispatcher.register(OffgridCommand.build()));

        // Per-world ticks, chunk load and unload, world unload and player disconnect all go to
        // OffgridEvents. The disconnect lambda passes the listener's player rather than the
        // listener itself.
        ServerTickEvents.END_WORLD_TICK.register(OffgridEvents::onServerLevelTick);
        ServerChunkEvents.CHUNK_LOAD.register(OffgridEvents::onChunkLoad);
        ServerChunkEvents.CHUNK_UNLOAD.register(OffgridEvents::onChunkUnload);
        ServerWorldEvents.UNLOAD.register((server, level) -> OffgridEvents.onLevelUnload(level));
        ServerPlayConnectionEvents.DISCONNECT.register((listener, server) -> OffgridEvents.onPlayerLogout(listener.player));
    }
}
