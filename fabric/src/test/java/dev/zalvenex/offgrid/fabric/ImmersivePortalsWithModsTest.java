package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.network.CellSync;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.OffgridPayload;
import dev.zalvenex.offgrid.network.PacketType;
import dev.zalvenex.offgrid.world.Overlays;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 20, with Immersive Portals present: cells go with the chunks it sends, and to the players it names as viewers. */
class ImmersivePortalsWithModsTest {
    @SuppressWarnings("unchecked")
    private static <T> List<T> sent(ServerPlayer player, PacketType<T> type) {
        return player.connection.getConnection().getSent().stream()
                .filter(packet -> packet instanceof ClientboundCustomPayloadPacket custom && custom.payload() instanceof OffgridPayload<?> payload && payload.packet() == type)
                .map(packet -> ((OffgridPayload<T>) ((ClientboundCustomPayloadPacket) packet).payload()).value()).toList();
    }

    @Test
    void aChangedCellGoesToThePlayersItsChunkTrackingNames() {
        FabricGame game = FabricGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos host = new BlockPos(20, 64, 20);
        level.setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
        Overlays.add(level, host, Blocks.LANTERN.defaultBlockState(), new Vec3(0, 0.5, 0), null);
        ServerPlayer player = game.server.join("Player");
        // the chunk came through Immersive Portals' chunk loading, and its cells with it
        assertTrue(sent(player, OffgridNetwork.CHUNK).stream().anyMatch(chunk -> chunk.chunk() == ChunkPos.asLong(1, 1)
                && chunk.cells().stream().anyMatch(cell -> cell.pos() == host.asLong())));
        // far off, as when it looks through a portal: the game's own tracking no longer names the player, Immersive Portals' does
        player.setPos(10000, 64, 10000);
        assertEquals(List.of(), level.getChunkSource().chunkMap.getPlayers(new ChunkPos(host), false));
        game.console("offgrid clear 20 64 20");
        List<CellSync> cells = sent(player, OffgridNetwork.CELL);
        assertFalse(cells.isEmpty());
        assertEquals(host.asLong(), cells.get(cells.size() - 1).cell().pos());
        assertEquals(List.of(), cells.get(cells.size() - 1).cell().overlays());
    }
}
