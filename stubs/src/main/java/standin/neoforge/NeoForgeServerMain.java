// The stand-in NeoForge server's start: FML's part (the mods constructed with their mod buses, the registry and payload
// events) and NeoForge's game events, on the stand-in dedicated server. Run with the stand-in jar as -javaagent, so the
// mixins of neoforge.mods.toml apply. Arguments: the world folder (default "world"). The console is standard input.
package standin.neoforge;

import com.mojang.serialization.Codec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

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
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import standin.server.LoaderHooks;
import standin.server.StandInServer;

public final class NeoForgeServerMain implements LoaderHooks {
    private static final String ATTACHMENTS = "neoforge:attachments";

    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        StandInServer server = new StandInServer(world, new NeoForgeServerMain(), System.out);
        server.start();
        System.out.println("Done! The stand-in NeoForge server is running; type commands, or player join/use/break/leave");
        server.runConsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    @Override
    public void initialize() {
        ModLoader.load();
    }

    @Override
    public void registerCommands(MinecraftServer server, Commands commands) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), Commands.CommandSelection.DEDICATED, CommandBuildContext.simple(server.registryAccess())));
    }

    @Override
    public void onServerStarted(MinecraftServer server) {
    }

    @Override
    public void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        // The newChunk flag is always false, even for a chunk made fresh, whereas NeoForge sets it
        // to true for newly generated chunks.
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
    }

    @Override
    public void onChunkUnload(ServerLevel level, LevelChunk chunk) {
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
    }

    @Override
    public void onLevelTick(ServerLevel level) {
        // Only LevelTickEvent.Post is posted, and its time check always answers true; NeoForge
        // also posts LevelTickEvent.Pre before each level's tick.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, level));
    }

    @Override
    public void onLevelUnload(MinecraftServer server, ServerLevel level) {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    @Override
    public void onPlayerJoin(ServerPlayer player) {
    }

    @Override
    public void onPlayerLeave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public void onCustomPayload(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.handle(payload, () -> player, true);
    }

    /** The chunk's attachments that should be saved, through their codecs, as NeoForge saves them. */
    @Override
    @SuppressWarnings("unchecked")
    public void saveChunkData(ServerLevel level, LevelChunk chunk, CompoundTag tag) {
        CompoundTag attachments = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> entry : chunk.getAllData().entrySet()) {
            AttachmentType<Object> type = (AttachmentType<Object>) entry.getKey();
            if (!type.shouldSerialize(entry.getValue())) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            type.codec().encodeStart(NbtOps.INSTANCE, entry.getValue())
                    .resultOrPartial(error -> System.err.println("Could not save attachment " + id + ": " + error))
                    .ifPresent(saved -> attachments.put(String.valueOf(id), saved));
        }
        if (!attachments.isEmpty()) tag.put(ATTACHMENTS, attachments);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadChunkData(ServerLevel level, LevelChunk chunk, CompoundTag tag) {
        CompoundTag attachments = tag.getCompound(ATTACHMENTS);
        for (String key : attachments.getAllKeys()) {
            AttachmentType<Object> type = (AttachmentType<Object>) NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            Codec<Object> codec = type == null ? null : type.codec();
            if (codec == null) continue;
            codec.parse(NbtOps.INSTANCE, attachments.get(key))
                    .resultOrPartial(error -> System.err.println("Could not load attachment " + key + ": " + error))
                    .ifPresent(value -> chunk.setData(type, value));
        }
    }
}
