// Stand-in for Minecraft's MinecraftServer: the levels, the players and the commands; a host runs its ticks.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class MinecraftServer extends BlockableEventLoop<Runnable> implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Thread serverThread = Thread.currentThread();
    private int tickCount;

    protected MinecraftServer() {
    }

    /** Makes the overworld; call once the registries hold what the level needs. */
    protected ServerLevel createLevels() {
        // Makes the overworld alone; Minecraft's server also creates the nether, the end and other
        // dimensions.
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
        this.levels.put(Level.OVERWORLD, overworld);
        return overworld;
    }

    public RegistryAccess registryAccess() {
        // Always the built-in registries; Minecraft's server returns its loaded ones, datapack
        // content included.
        return RegistryAccess.BUILT_IN;
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return this.levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return this.levels.values();
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public GameRules getGameRules() {
        return overworld().getGameRules();
    }

    public Commands getCommands() {
        return this.commands;
    }

    public int getTickCount() {
        return this.tickCount;
    }

    /** A source at the world's origin with full permission, whose replies go to this server's output. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        // Placed at the origin; Minecraft puts the server's source at the overworld spawn point.
        return new CommandSourceStack(this, Vec3.ZERO, level, 4, "Server", this, null);
    }

    /** One server tick: each level ticks, then the host's end-of-tick work. */
    public void tickServer() {
        this.tickCount++;
        runAllTasks();
        for (ServerLevel level : getAllLevels()) {
            // The time check always answers yes, so each level ticks in full.
            level.tick(() -> true);
            onLevelTicked(level);
        }
    }

    protected void onLevelTicked(ServerLevel level) {
    }

    /** Where a client's mod payloads go; the loader's networking handles them. */
    public void handleCustomPayload(ServerPlayer player, net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
    }

    public void onPlayerJoined(ServerPlayer player) {
    }

    public void onPlayerLeaving(ServerPlayer player) {
    }

    @Override
    protected Thread getRunningThread() {
        return this.serverThread;
    }

    /**
     * Abstract here; Minecraft's server writes the text to its log.
     */
    @Override
    public abstract void sendSystemMessage(Component message);

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }
}
