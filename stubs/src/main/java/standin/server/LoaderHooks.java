// What a loader adds to the stand-in server: its mods' start, their commands, and its events and saved chunk data.
package standin.server;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

public interface LoaderHooks {
    /** Starts the mods, before any level exists. */
    void initialize();

    void registerCommands(MinecraftServer server, Commands commands);

    void onServerStarted(MinecraftServer server);

    void onChunkLoad(ServerLevel level, LevelChunk chunk);

    void onChunkUnload(ServerLevel level, LevelChunk chunk);

    void onLevelTick(ServerLevel level);

    void onLevelUnload(MinecraftServer server, ServerLevel level);

    void onPlayerJoin(ServerPlayer player);

    void onPlayerLeave(ServerPlayer player);

    void onCustomPayload(ServerPlayer player, CustomPacketPayload payload);

    /** Writes the loader's data attached to the chunk into its saved tag. */
    void saveChunkData(ServerLevel level, LevelChunk chunk, CompoundTag tag);

    /** Reads the loader's data attached to the chunk back from its saved tag. */
    void loadChunkData(ServerLevel level, LevelChunk chunk, CompoundTag tag);
}
