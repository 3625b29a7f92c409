/*
 * Handles the server side of the overlay packets: using an overlay, breaking it over several
 * ticks, and editing a sign held by an overlay. Every action looks the overlay up again through
 * Cells, checks reach and permission, runs the vanilla logic inside OverlayContext, and on any
 * rejection resyncs the host block so the client drops its prediction. Break progress lives in
 * BREAKING from the START packet to ABORT or FINISH, and tickDestruction turns it into crack
 * stages for other viewers. A sign edit is recorded by openSign and consumed by the matching
 * updateSign. forget must run when a player leaves, since both maps are keyed by the player's
 * UUID.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.compat.portals.ImmersivePortals;
import dev.zalvenex.offgrid.mixin.access.ServerGamePacketListenerImplAccessor;
import dev.zalvenex.offgrid.network.BreakOverlay;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.OpenOverlaySign;
import dev.zalvenex.offgrid.network.OverlayDestruction;
import dev.zalvenex.offgrid.network.PickOverlay;
import dev.zalvenex.offgrid.network.UseOverlay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.server.network.FilteredText;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side handling of the overlay packets: using and breaking
 * overlays, and editing signs held by them.
 * <p>
 * Vanilla calls run with {@link OverlayContext} bound to the overlay,
 * so they resolve against the overlay rather than the host.
 */
public final class Interactions {
    /**
     * Extra distance allowed on top of the player's normal reach when checking the host.
     */
    private static final double REACH_BUFFER = 2.0D;
    /**
     * Just over one block, so a hit point lying exactly on the overlay cell's boundary still
     * counts.
     */
    private static final double HIT_TOLERANCE = 1.0000001D;

    /**
     * Crack stages go only to viewers within 32 blocks, compared squared to avoid a square root.
     */
    private static final double DESTRUCTION_RANGE_SQR = 32.0D * 32.0D;

    /**
     * One open break per player; START replaces and clears the previous session, ABORT and FINISH
     * remove it.
     */
    private static final Map<UUID, BreakSession> BREAKING = new HashMap<>();
    /**
     * The sign each player is allowed to submit, set by openSign and taken by updateSign.
     */
    private static final Map<UUID, SignEdit> SIGN_EDITS = new HashMap<>();

    private Interactions() {
    }

    public static void use(UseOverlay packet, ServerPlayer player) {
        var level = player.serverLevel();
        // Acknowledged before any of the early returns below.
        player.connection.ackBlockChangesUpTo(packet.sequence());
        var hit = packet.hit();
        var host = hit.getBlockPos();
        if (!withinReach(player, host)) {
            return;
        }
        var overlay = Cells.find(level, host, packet.id());
        var stack = player.getItemInHand(packet.hand());
        // Every check must pass: the overlay still exists and the hit lies in it, the held stack
        // is usable in this level, and the position checks pass. There must also be no pending
        // position from the client, and the player must be allowed to modify the host.
        var valid = overlay != null
            && hits(hit, host, overlay)
            && stack.isItemEnabled(level.enabledFeatures())
            && !level.isOutsideBuildHeight(host)
            && ((ServerGamePacketListenerImplAccessor) player.connection)
                .offgrid$getAwaitingPositionFromClient() == null
            && level.mayInteract(player, host);
        if (valid) {
            player.resetLastActionTime();
            // The vanilla use call runs bound to the overlay, so it resolves against the overlay
            // rather than the host block.
            var result = OverlayContext.call(
                level,
                host,
                overlay,
                () -> player.gameMode.useItemOn(
                    player,
                    level,
                    stack,
                    packet.hand(),
                    hit
                )
            );
            OverlayFocus.focus(level, player, host, overlay);
            // The result's flags decide whether the trigger fires with a copy of the stack and
            // whether the hand swing is sent.
            if (result.consumesAction()) {
                CriteriaTriggers.ANY_BLOCK_USE.trigger(player, host, stack.copy());
            }
            if (result.shouldSwing()) {
                player.swing(packet.hand(), true);
            }
        }
        // Resync the host and the neighbour on the clicked face either way.
        resync(player, level, host);
        // The neighbour on the clicked face is resynced too, because a use there may have
        // predicted a placement into that block.
        resync(player, level, host.relative(hit.getDirection()));
    }

    public static void breakOverlay(BreakOverlay packet, ServerPlayer player) {
        var level = player.serverLevel();
        var host = BlockPos.of(packet.pos());
        var overlay = Cells.find(level, host, packet.id());
        switch (packet.phase()) {
            case START -> {
                OverlayFocus.clear(level, player);
                if (!withinReach(player, host)) {
                    return;
                }
                if (overlay != null && level.mayInteract(player, host)) {
                    // BREAKING.put hands back any earlier session of this player, whose cracks are
                    // cleared before the new one starts at stage -1, meaning nothing sent yet.
                    clearDestruction(BREAKING.put(
                        player.getUUID(),
                        new BreakSession(
                            level,
                            player.getId(),
                            packet.pos(),
                            packet.id(),
                            level.getGameTime(),
                            -1
                        )
                    ));
                    // The state's break-start hook runs bound to the overlay so its effects apply
                    // to the overlay.
                    OverlayContext.run(
                        level,
                        host,
                        overlay,
                        () -> overlay.getState().attack(level, host, player)
                    );
                } else {
                    resync(player, level, host);
                }
            }
            case ABORT -> {
                clearDestruction(BREAKING.remove(player.getUUID()));
            }
            case FINISH -> {
                // The session is removed and its cracks cleared before the reach check, so a
                // rejected FINISH still ends the break.
                var session = BREAKING.remove(player.getUUID());
                clearDestruction(session);
                if (!withinReach(player, host)) {
                    return;
                }
                if (overlay != null
                    && level.mayInteract(player, host)
                    && (player.isCreative() || brokeInTime(level, host, overlay, player, session, packet))) {
                    var broke = OverlayContext.call(
                        level,
                        host,
                        overlay,
                        () -> player.gameMode.destroyBlock(host)
                    );
                    // A failed break leaves the client showing the overlay gone, so the host is
                    // resynced.
                    if (!broke) {
                        resync(player, level, host);
                    }
                } else {
                    resync(player, level, host);
                }
            }
        }
    }

    public static void pick(PickOverlay packet, ServerPlayer player) {
    }

    public static boolean openSign(ServerPlayer player, SignBlockEntity sign, boolean front) {
        // Only a sign that is the block entity of the overlay at its own position is handled;
        // false leaves the sign to the caller.
        var content = OverlayContext.at(player.serverLevel(), sign.getBlockPos());
        if (content == null
            || content.getOverlay() == null
            || content.getOverlay().getBlockEntity() != sign) {
            return false;
        }
        SIGN_EDITS.put(
            player.getUUID(),
            new SignEdit(sign.getBlockPos().asLong(), content.getOverlay().getId())
        );
        var packet = new OpenOverlaySign(
            sign.getBlockPos().asLong(),
            content.getOverlay().getId(),
            front
        );
        if (content.getLevel() instanceof ServerLevel level) {
            // For a server level the send is wrapped by ImmersivePortals.sending with that level;
            // other levels send directly.
            ImmersivePortals.sending(level, player, () -> OffgridNetwork.sendToPlayer(
                player,
                OffgridNetwork.OPEN_SIGN,
                packet
            ));
        } else {
            OffgridNetwork.sendToPlayer(player, OffgridNetwork.OPEN_SIGN, packet);
        }
        return true;
    }

    public static boolean updateSign(ServerPlayer player, BlockPos pos, boolean front, List<FilteredText> lines) {
        var edit = SIGN_EDITS.get(player.getUUID());
        // The edit is taken only when the position matches the one recorded by openSign, so a
        // player can't submit text for another overlay sign.
        if (edit == null || edit.pos() != pos.asLong()) {
            return false;
        }
        SIGN_EDITS.remove(player.getUUID());
        var level = player.serverLevel();
        var overlay = Cells.find(level, pos, edit.id());
        if (overlay == null) {
            // Returning true once the edit matched, even when the overlay has gone, tells the
            // caller this path took the update.
            return true;
        }
        // The overlay is asked for a live block entity at pos, and the text is applied only when
        // that entity is a sign.
        var blockEntity = overlay.materialize(level, pos);
        if (blockEntity instanceof SignBlockEntity sign) {
            OverlayContext.run(
                level,
                pos,
                overlay,
                () -> sign.updateSignText(player, front, lines)
            );
        }
        return true;
    }

    public static void tickDestruction(ServerLevel level) {
        if (BREAKING.isEmpty()) {
            return;
        }
        var iterator = BREAKING.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            var session = entry.getValue();
            // Sessions of other levels are skipped, since each server level ticks its own.
            if (session.level() != level) {
                continue;
            }
            var player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            var host = BlockPos.of(session.pos());
            var overlay = Cells.find(level, host, session.id());
            // A session ends when its player is offline, has changed level, or the overlay has
            // gone.
            if (player == null || player.serverLevel() != level || overlay == null) {
                iterator.remove();
                clearDestruction(session);
                continue;
            }
            var progress = OverlayContext.call(
                level,
                host,
                overlay,
                () -> overlay.getState().getDestroyProgress(player, level, host)
            );
            // Stage is per-tick progress times ticks since START counted inclusively, times 10,
            // capped at 9: 0.05 per tick after 5 ticks gives 0.05 × 6 × 10 = 3.
            var stage = Math.min(
                9,
                (int) (progress * (level.getGameTime() - session.startedAt() + 1L) * 10.0F)
            );
            // A packet is sent only when the stage changes, and the stored session keeps the last
            // stage sent.
            if (stage == session.stage()) {
                continue;
            }
            entry.setValue(session.withStage(stage));
            sendDestruction(level, session.breaker(), host, session.id(), stage);
        }
    }

    public static void forget(ServerPlayer player) {
        clearDestruction(BREAKING.remove(player.getUUID()));
        SIGN_EDITS.remove(player.getUUID());
    }

    private static boolean withinReach(ServerPlayer player, BlockPos host) {
        return Players.canReach(player, host, REACH_BUFFER);
    }

    private static boolean hits(BlockHitResult hit, BlockPos host, Overlay overlay) {
        // The hit point is made relative to the host's centre and then to the overlay's offset, so
        // each axis must land within HIT_TOLERANCE of the overlay.
        var relative = hit.getLocation()
            .subtract(Vec3.atCenterOf(host))
            .subtract(overlay.getOffset());
        return Math.abs(relative.x) < HIT_TOLERANCE
            && Math.abs(relative.y) < HIT_TOLERANCE
            && Math.abs(relative.z) < HIT_TOLERANCE;
    }

    private static boolean brokeInTime(
        ServerLevel level,
        BlockPos host,
        Overlay overlay,
        ServerPlayer player,
        @Nullable BreakSession session,
        BreakOverlay packet
    ) {
        var perTick = OverlayContext.call(
            level,
            host,
            overlay,
            () -> overlay.getState().getDestroyProgress(player, level, host)
        );
        // Progress of zero or less per tick can never finish, and 1 or more finishes in a single
        // tick.
        if (perTick <= 0.0F) {
            return false;
        }
        if (perTick >= 1.0F) {
            return true;
        }
        // The session must describe this very overlay, so a FINISH can't reuse timing from a break
        // elsewhere.
        if (session == null
            || session.pos() != packet.pos()
            || session.id() != packet.id()) {
            return false;
        }
        var elapsed = level.getGameTime() - session.startedAt();
        // Allows 70% of the ticks needed plus 3 ticks of slack: 0.05 per tick needs 20 ticks, so
        // the break passes once elapsed + 3 ≥ 14, from 11 ticks on.
        var needed = (int) Math.ceil(1.0D / perTick);
        return elapsed + 3L >= needed * 0.7D;
    }

    private static void clearDestruction(@Nullable BreakSession session) {
        // A session that never reached a stage sent nothing, so there is nothing to clear.
        if (session == null || session.stage() < 0) {
            return;
        }
        sendDestruction(
            session.level(),
            session.breaker(),
            BlockPos.of(session.pos()),
            session.id(),
            -1
        );
    }

    private static void sendDestruction(ServerLevel level, int breaker, BlockPos host, int id, int stage) {
        var packet = new OverlayDestruction(breaker, host.asLong(), id, stage);
        for (var viewer : Cells.playersTracking(level, host)) {
            // The breaker is skipped by entity id, and only viewers within range of the host get
            // the packet.
            if (viewer.getId() != breaker
                && SubLevelSpace.distanceSqr(level, host, viewer.position()) < DESTRUCTION_RANGE_SQR) {
                ImmersivePortals.sending(level, viewer, () -> OffgridNetwork.sendToPlayer(
                    viewer,
                    OffgridNetwork.DESTRUCTION,
                    packet
                ));
            }
        }
    }

    private static void resync(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // The vanilla block update resets the host block, and Cells.sendTo then sends the overlays
        // of that cell.
        player.connection.send(new ClientboundBlockUpdatePacket(level, pos));
        Cells.sendTo(player, level, pos);
    }

    private record BreakSession(
        ServerLevel level,
        int breaker,
        long pos,
        int id,
        long startedAt,
        int stage
    ) {
        /**
         * Records are immutable, so a stage change builds a copy with every other field kept.
         */
        private BreakSession withStage(int stage) {
            return new BreakSession(this.level, this.breaker, this.pos, this.id, this.startedAt, stage);
        }
    }

    private record SignEdit(long pos, int id) {
    }
}
