// Stand-in for Minecraft's ServerGamePacketListenerImpl: handles a player's game packets on the server.
package net.minecraft.server.network;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl implements ServerGamePacketListener {
    public ServerPlayer player;
    @Nullable
    private Vec3 awaitingPositionFromClient;
    private int ackBlockChangesUpTo = -1;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        super(server, connection);
        this.player = player;
        player.connection = this;
    }

    public void ackBlockChangesUpTo(int sequence) {
        if (sequence < 0) throw new IllegalArgumentException("Expected packet sequence nr >= 0");
        this.ackBlockChangesUpTo = Math.max(sequence, this.ackBlockChangesUpTo);
    }

    public int lastAckedBlockChange() {
        return this.ackBlockChangesUpTo;
    }

    /** Uses the item on the block when the player can reach it, as the game checks. */
    @Override
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        ServerLevel level = this.player.serverLevel();
        InteractionHand hand = packet.getHand();
        ItemStack stack = this.player.getItemInHand(hand);
        BlockHitResult hit = packet.getHitResult();
        BlockPos pos = hit.getBlockPos();
        ackBlockChangesUpTo(packet.getSequence());
        this.player.resetLastActionTime();
        if (this.player.canInteractWithBlock(pos, 1.0) && !level.isOutsideBuildHeight(pos) && this.awaitingPositionFromClient == null && level.mayInteract(this.player, pos)) {
            var result = this.player.gameMode.useItemOn(this.player, level, stack, hand, hit);
            if (result.shouldSwing()) this.player.swing(hand);
        }
        send(new net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket(level, pos));
        send(new net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket(level, pos.relative(hit.getDirection())));
    }

    /** A block the player breaks: acknowledged, then handed to the player's game mode. */
    @Override
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        this.player.resetLastActionTime();
        // Every action goes to block breaking here; real Minecraft handles item drops, hand swaps
        // and releasing a used item itself and passes on only the start, abort and stop of a
        // break.
        this.player.gameMode.handleBlockBreakAction(packet.getPos(), packet.getAction(), packet.getDirection(), packet.getSequence());
        ackBlockChangesUpTo(packet.getSequence());
    }

    /** Hands a mod's payload to the server's payload receivers. */
    @Override
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        this.server.handleCustomPayload(this.player, packet.payload());
    }

    @Override
    public void handleSignUpdate(ServerboundSignUpdatePacket packet) {
        // Lines pass through unfiltered and are applied at once; real Minecraft runs them through
        // the server's text filter first.
        List<FilteredText> lines = Arrays.stream(packet.getLines()).map(FilteredText::passThrough).toList();
        updateSignText(packet, lines);
    }

    private void updateSignText(ServerboundSignUpdatePacket packet, List<FilteredText> lines) {
        this.player.resetLastActionTime();
        ServerLevel level = this.player.serverLevel();
        BlockPos pos = packet.getPos();
        if (level.hasChunkAt(pos)) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof SignBlockEntity sign) sign.updateSignText(this.player, packet.isFrontText(), lines);
        }
    }
}
