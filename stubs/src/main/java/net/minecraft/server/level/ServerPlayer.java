// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection and game mode.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    public final net.minecraft.server.network.PlayerChunkSender chunkSender = new net.minecraft.server.network.PlayerChunkSender();
    private long lastActionTime;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        // Starts 64 blocks above the origin with yaw 0; real Minecraft places a new player at the
        // level's shared spawn position and angle.
        super(level, BlockPos.ZERO.above(64), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean isCreative() {
        return this.gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return this.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public void resetLastActionTime() {
        this.lastActionTime = System.currentTimeMillis();
    }

    /** Sends the client the sign's block, then tells it to open its editor. */
    @Override
    public void openTextEdit(net.minecraft.world.level.block.entity.SignBlockEntity sign, boolean frontText) {
        this.connection.send(new net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket(level(), sign.getBlockPos()));
        this.connection.send(new net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket(sign.getBlockPos(), frontText));
    }

    /** Feedback for the player; the stand-in's players show it on the console. */
    public void sendSystemMessage(Component message) {
        this.server.sendSystemMessage(Component.literal("[" + getGameProfile().getName() + "] ").append(message));
    }
}
