// The stand-in Fabric server's start: Fabric Loader's part (the main entrypoints, and the Fabric API events and
// payloads) on the stand-in dedicated server. Run with the stand-in jar as -javaagent, so the mixins apply.
// Arguments: the world folder (default "world"). The console is standard input.
package standin.fabric;

import com.mojang.serialization.Codec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

import standin.launch.OtherMods;
import standin.launch.Patched;
import standin.server.LoaderHooks;
import standin.server.StandInServer;

public final class FabricServerMain implements LoaderHooks {
    private static final String ATTACHMENTS = "fabric:attachments";

    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        StandInServer server = new StandInServer(world, new FabricServerMain(), System.out);
        server.start();
        System.out.println("Done! The stand-in Fabric server is running; type commands, or player join/use/break/leave");
        server.runConsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    @Override
    public void initialize() {
        OtherMods.start(FabricLoader.getInstance().getAllMods().stream().map(mod -> mod.getMetadata().getId()).toList());
        Patched.mods(FabricLoader.getInstance()::isModLoaded);
        // Only the main entrypoints run, so DedicatedServerModInitializer "server" entrypoints
        // never start, where Fabric Loader on a dedicated server runs them after the main ones.
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
    }

    @Override
    public void registerCommands(MinecraftServer server, Commands commands) {
        // The selection is always DEDICATED, also when FabricClientMain uses this as its
        // integrated server, where Fabric API passes the integrated environment there.
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), CommandBuildContext.simple(server.registryAccess()), Commands.CommandSelection.DEDICATED);
    }

    /**
     * The empty body fires no ServerLifecycleEvents.SERVER_STARTED, which Fabric API invokes once
     * the server has started.
     */
    @Override
    public void onServerStarted(MinecraftServer server) {
    }

    @Override
    public void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk);
    }

    @Override
    public void onChunkUnload(ServerLevel level, LevelChunk chunk) {
        ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(level, chunk);
    }

    @Override
    public void onLevelTick(ServerLevel level) {
        // Only END_WORLD_TICK fires here, where Fabric API also fires START_WORLD_TICK before each
        // world tick.
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
    }

    @Override
    public void onLevelUnload(MinecraftServer server, ServerLevel level) {
        ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, level);
    }

    @Override
    public void onPlayerJoin(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.server);
    }

    @Override
    public void onPlayerLeave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.server);
    }

    @Override
    public void onCustomPayload(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.receive(player, payload);
    }

    /** Persistent attachments are written through their codecs, as Fabric API saves them. */
    @Override
    @SuppressWarnings("unchecked")
    public void saveChunkData(ServerLevel level, LevelChunk chunk, CompoundTag tag) {
        CompoundTag attachments = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> entry : chunk.getAttachments().entrySet()) {
            Codec<Object> codec = (Codec<Object>) entry.getKey().persistenceCodec();
            if (codec == null) continue;
            codec.encodeStart(NbtOps.INSTANCE, entry.getValue())
                    .resultOrPartial(error -> System.err.println("Could not save attachment " + entry.getKey().identifier() + ": " + error))
                    .ifPresent(saved -> attachments.put(entry.getKey().identifier().toString(), saved));
        }
        if (!attachments.isEmpty()) tag.put(ATTACHMENTS, attachments);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadChunkData(ServerLevel level, LevelChunk chunk, CompoundTag tag) {
        CompoundTag attachments = tag.getCompound(ATTACHMENTS);
        for (String key : attachments.getAllKeys()) {
            AttachmentType<Object> type = (AttachmentType<Object>) AttachmentRegistry.all().get(ResourceLocation.parse(key));
            if (type == null || type.persistenceCodec() == null) continue;
            type.persistenceCodec().parse(NbtOps.INSTANCE, attachments.get(key))
                    .resultOrPartial(error -> System.err.println("Could not load attachment " + key + ": " + error))
                    .ifPresent(value -> chunk.setAttached(type, value));
        }
    }
}
