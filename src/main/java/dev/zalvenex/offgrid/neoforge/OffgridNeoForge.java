/*
 * Sets up Offgrid on NeoForge when the mod is constructed. The constructor registers the chunk
 * attachment, loads the config and wires in integrations for other mods that are present. It then
 * subscribes listeners on the mod bus for payload and registry events, and on the game bus for
 * ticks, chunk and level unloads, logouts and commands. Each game listener narrows its event to
 * the types the shared OffgridEvents handlers take and ignores the rest.
 */
package dev.zalvenex.offgrid.neoforge;

import dev.zalvenex.offgrid.OffgridConfig;
import dev.zalvenex.offgrid.command.OffgridCommand;
import dev.zalvenex.offgrid.compat.Integrations;
import dev.zalvenex.offgrid.neoforge.compat.additionalplacements.AdditionalPlacementsSlabs;
import dev.zalvenex.offgrid.neoforge.compat.moonlight.MoonlightPlacements;
import dev.zalvenex.offgrid.neoforge.compat.quark.QuarkVerticalSlabs;
import dev.zalvenex.offgrid.neoforge.compat.snowrealmagic.SnowRealMagicCover;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.PacketType;
import dev.zalvenex.offgrid.registry.OffgridBlocks;
import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.Covers;
import dev.zalvenex.offgrid.world.OffgridChunk;
import dev.zalvenex.offgrid.world.OffgridEvents;
import dev.zalvenex.offgrid.world.Placement;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/** NeoForge entry point: registers the chunk attachment, optional integrations, payloads and event listeners. */
@Mod("offgrid")
public class OffgridNeoForge {
    /**
     * Version string given to the payload registrar for every Offgrid payload.
     */
    private static final String PROTOCOL = "1";

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "offgrid");

    /**
     * A chunk gets a new OffgridChunk the first time one is asked for, and only non-empty data is
     * written when the chunk is saved.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<OffgridChunk>> CHUNK =
            ATTACHMENTS.register("chunk", () -> AttachmentType.<OffgridChunk>builder(OffgridChunk::new)
                    .serialize(OffgridChunk.CODEC, data -> !data.isEmpty())
                    .build());

    public OffgridNeoForge(IEventBus modBus) {
        // Attaches the deferred register to the mod bus; without this, CHUNK would never be
        // registered and getting it would fail.
        ATTACHMENTS.register(modBus);
        OffgridConfig.get();
        // Runs before the isLoaded checks below.
        Integrations.init();
        // Integrations are wired in only when the other mod is loaded.
        if (Integrations.isLoaded(Integrations.QUARK)) {
            MixedSlabs.addFamily(new QuarkVerticalSlabs());
        }
        if (Integrations.isLoaded("moonlight")) {
            // Adds a fallback that Placement can use to find a placement state through Moonlight.
            Placement.addStateFallback(MoonlightPlacements::placementState);
        }
        if (Integrations.isLoaded(Integrations.ADDITIONAL_PLACEMENTS)) {
            // Additional Placements contributes both a parent lookup and a slab family.
            MixedSlabs.addParent(AdditionalPlacementsSlabs::parentOf);
            MixedSlabs.addFamily(new AdditionalPlacementsSlabs());
        }
        if (Integrations.isLoaded(Integrations.SNOW_REAL_MAGIC)) {
            Covers.addCover(new SnowRealMagicCover());
        }

        // Payload and registry events fire on the mod bus; the remaining listeners go on the game
        // bus.
        modBus.addListener(OffgridNeoForge::onPayloads);
        modBus.addListener(OffgridNeoForge::onRegister);

        NeoForge.EVENT_BUS.addListener(OffgridNeoForge::onLevelTick);
        NeoForge.EVENT_BUS.addListener(OffgridNeoForge::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(OffgridNeoForge::onChunkUnload);
        NeoForge.EVENT_BUS.addListener(OffgridNeoForge::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(OffgridNeoForge::onLogout);
        NeoForge.EVENT_BUS.addListener(OffgridNeoForge::onCommands);
    }

    private static void onPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        // Each packet type listed by OffgridNetwork is registered under the one protocol version.
        for (PacketType<?> type : OffgridNetwork.all()) register(registrar, type);
    }

    /**
     * The type parameter ties the payload's value to the same type's server handler.
     */
    private static <T> void register(PayloadRegistrar registrar, PacketType<T> type) {
        if (type.isServerbound()) {
            registrar.playToServer(type.getPayloadType(), type.getStreamCodec(),
                    (payload, context) -> {
                        // A server-bound packet is handled only when its sender is a ServerPlayer;
                        // otherwise it is dropped.
                        if (context.player() instanceof ServerPlayer player) {
                            type.handleOnServer(payload.value(), player);
                        }
                    });
        } else {
            registrar.playToClient(type.getPayloadType(), type.getStreamCodec(),
                    (payload, context) -> payload.handleOnClient());
        }
    }

    private static void onRegister(RegisterEvent event) {
        // RegisterEvent fires once per registry, so each branch adds entries only to its own
        // registry. The suppliers return instances OffgridBlocks has already built.
        if (event.getRegistryKey().equals(Registries.BLOCK)) {
            OffgridBlocks.registerBlocks((id, block) -> event.register(Registries.BLOCK, id, () -> block));
        } else if (event.getRegistryKey().equals(Registries.BLOCK_ENTITY_TYPE)) {
            OffgridBlocks.registerBlockEntities((id, type) -> event.register(Registries.BLOCK_ENTITY_TYPE, id, () -> type));
        }
    }

    private static void onLevelTick(LevelTickEvent.Post event) {
        // Server levels get the server tick handler; any other level goes to the client handler.
        if (event.getLevel() instanceof ServerLevel level) {
            OffgridEvents.onServerLevelTick(level);
        } else {
            OffgridEvents.onClientLevelTick(event.getLevel());
        }
    }

    private static void onChunkLoad(ChunkEvent.Load event) {
        // Only a LevelChunk in a Level is passed on; events for other chunk or level types are
        // ignored.
        if (event.getLevel() instanceof Level level && event.getChunk() instanceof LevelChunk chunk) {
            OffgridEvents.onChunkLoad(level, chunk);
        }
    }

    private static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof Level level && event.getChunk() instanceof LevelChunk chunk) {
            OffgridEvents.onChunkUnload(level, chunk);
        }
    }

    private static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level) OffgridEvents.onLevelUnload(level);
    }

    private static void onCommands(RegisterCommandsEvent event) {
        // Adds the Offgrid command tree to the dispatcher.
        event.getDispatcher().register(OffgridCommand.build());
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only server players are passed to the logout handler.
        if (event.getEntity() instanceof ServerPlayer player) OffgridEvents.onPlayerLogout(player);
    }
}
