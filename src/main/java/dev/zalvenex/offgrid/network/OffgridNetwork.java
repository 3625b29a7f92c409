/*
 * Declares every packet this mod exchanges and routes sending through the platform service. Each
 * constant binds a name, a record class and a write/read pair. Serverbound constants also carry
 * the handler that receives the decoded record and a player. Clientbound constants act only once a
 * handler is given through setClientHandler. Callers pass a constant and a record to sendToServer
 * or sendToPlayer, which hand both to Services.PLATFORM, so the constant chosen decides how the
 * record is encoded.
 */
package dev.zalvenex.offgrid.network;

import dev.zalvenex.offgrid.OffgridSettings;
import dev.zalvenex.offgrid.compat.create.CarriedOverlays;
import dev.zalvenex.offgrid.platform.Services;
import dev.zalvenex.offgrid.world.Interactions;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class OffgridNetwork {

    /**
     * Clientbound types are built with no server handler, so calling handleOnServer on them does
     * nothing.
     */
    public static final PacketType<ChunkSync> CHUNK = PacketType.clientbound("chunk", ChunkSync.class, ChunkSync::write, ChunkSync::read);
    public static final PacketType<CellSync> CELL = PacketType.clientbound("cell", CellSync.class, CellSync::write, CellSync::read);
    public static final PacketType<OverlayEvent> EVENT = PacketType.clientbound("event", OverlayEvent.class, OverlayEvent::write, OverlayEvent::read);
    public static final PacketType<OverlayDestruction> DESTRUCTION = PacketType.clientbound("destruction", OverlayDestruction.class, OverlayDestruction::write, OverlayDestruction::read);
    public static final PacketType<OpenOverlaySign> OPEN_SIGN = PacketType.clientbound("open_sign", OpenOverlaySign.class, OpenOverlaySign::write, OpenOverlaySign::read);
    public static final PacketType<SurfaceOffsetSync> SURFACE = PacketType.clientbound("surface", SurfaceOffsetSync.class, SurfaceOffsetSync::write, SurfaceOffsetSync::read);
    public static final PacketType<OffgridSettings> SETTINGS = PacketType.clientbound("settings", OffgridSettings.class, OffgridSettings::write, OffgridSettings::read);
    /**
     * Each serverbound handler takes the decoded record plus a ServerPlayer player; for example,
     * Interactions.use runs for every decoded UseOverlay.
     */
    public static final PacketType<UseOverlay> USE = PacketType.serverbound("use", UseOverlay.class, UseOverlay::write, UseOverlay::read, Interactions::use);
    public static final PacketType<BreakOverlay> BREAK = PacketType.serverbound("break", BreakOverlay.class, BreakOverlay::write, BreakOverlay::read, Interactions::breakOverlay);
    public static final PacketType<MovingCell> MOVING_CELL = PacketType.clientbound("moving_cell", MovingCell.class, MovingCell::write, MovingCell::read);
    public static final PacketType<CarriedCellSync> CARRIED_CELL = PacketType.clientbound("carried_cell", CarriedCellSync.class, CarriedCellSync::write, CarriedCellSync::read);
    public static final PacketType<UseCarriedOverlay> USE_CARRIED = PacketType.serverbound("use_carried", UseCarriedOverlay.class, UseCarriedOverlay::write, UseCarriedOverlay::read, CarriedOverlays::use);
    public static final PacketType<PickOverlay> PICK = PacketType.serverbound("pick", PickOverlay.class, PickOverlay::write, PickOverlay::read, Interactions::pick);

    private OffgridNetwork() {}

    /**
     * Lists the clientbound types first and the serverbound types after them. A new constant
     * appears here only if it is added by hand, and List.of makes the returned list unmodifiable.
     */
    public static List<PacketType<?>> all() {
        return List.of(CHUNK, CELL, EVENT, DESTRUCTION, OPEN_SIGN, SURFACE, SETTINGS, MOVING_CELL, CARRIED_CELL, USE, BREAK, USE_CARRIED, PICK);
    }

    /**
     * The type argument ties the record to its constant, so a packet can only be sent with the
     * PacketType declared for its class.
     */
    public static <T> void sendToServer(PacketType<T> type, T packet) {
        Services.PLATFORM.sendToServer(type, packet);
    }

    /**
     * The target is the same ServerPlayer player type that the serverbound handlers receive.
     */
    public static <T> void sendToPlayer(ServerPlayer player, PacketType<T> type, T packet) {
        Services.PLATFORM.sendToPlayer(player, type, packet);
    }
}
