// Stand-in for Minecraft's PlayerList: the players on the server, and their joining and leaving.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Puts the player in its level and gives it a game connection. */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        ServerLevel level = player.serverLevel();
        // No login or player-info packets are sent, unlike real Minecraft, which sends the client
        // its login data here.
        new ServerGamePacketListenerImpl(this.server, connection, player);
        this.players.add(player);
        level.addNewPlayer(player);
        this.server.onPlayerJoined(player);
        player.chunkSender.sendNextChunks(player);
    }

    public void remove(ServerPlayer player) {
        this.server.onPlayerLeaving(player);
        player.serverLevel().removePlayer(player);
        this.players.remove(player);
        player.connection.getConnection().disconnect();
    }

    public List<ServerPlayer> getPlayers() {
        // Returns a copy; real Minecraft returns the live list itself.
        return List.copyOf(this.players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : this.players) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }
}
