/*
 * Drives overlays through the server tick by tick. Helpers put a bottom slab with an overlay on
 * top at a position, have a joined player use an overlay through the same use payload a client
 * sends, pull chosen payloads back out of what the player was sent, and run server ticks. The
 * tests cover light and melting, a bell's block event and ticker, a button's scheduled tick across
 * a restart on the same game directory, and chunk and cell syncs.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.network.CellSync;
import dev.zalvenex.offgrid.network.ChunkSync;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.OffgridPayload;
import dev.zalvenex.offgrid.network.OverlayEvent;
import dev.zalvenex.offgrid.network.UseOverlay;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 6, 7 and 8: overlays tick, ring, sync to players and come back ticking with their chunk. */
class OverlayTickingTest {
    private final FabricGame game = FabricGame.start();
    private final ServerLevel level = this.game.server.overworld();

    /** A bottom stone slab at the position with an overlay on its top. */
    private Overlay onSlab(FabricGame game, BlockPos host, BlockState overlay) {
        // The slab is set first so the overlay has a host, and the 0.5 upward offset puts the
        // overlay on the slab's top half.
        game.server.overworld().setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
        return Overlays.add(game.server.overworld(), host, overlay, new Vec3(0, 0.5, 0), null);
    }

    /** The stand-in player uses the overlay, as the client's use payload asks. */
    private void use(FabricGame game, BlockPos host, Overlay overlay) {
        ServerPlayer player = game.server.join("Player");
        // The player stands a block and a half north of the host's centre and one block up.
        player.setPos(host.getX() + 0.5, host.getY() + 1, host.getZ() - 1.5);
        // The hit is 0.1 above the host's centre on its up face, so the use lands on the overlay
        // resting on the slab top.
        game.server.handleCustomPayload(player, new OffgridPayload<>(OffgridNetwork.USE,
                new UseOverlay(overlay.getId(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(host).add(0, 0.1, 0), Direction.UP, host, false), 1)));
    }

    private <T> Stream<T> sent(Class<T> type) {
        // Only custom payloads are unwrapped, and values not of the asked type are dropped, so one
        // helper pulls chunk, cell or event syncs out of everything sent to the player.
        return this.game.server.getPlayer().connection.getConnection().getSent().stream()
                .filter(ClientboundCustomPayloadPacket.class::isInstance)
                .map(packet -> ((OffgridPayload<?>) ((ClientboundCustomPayloadPacket) packet).payload()).value())
                .filter(type::isInstance).map(type::cast);
    }

    private void tick(FabricGame game, int ticks) {
        // Each call runs exactly one full server tick, so a count is a number of game ticks.
        for (int i = 0; i < ticks; i++) game.server.tickServer();
    }

    @Test
    void aSnowOverlayMeltsOnARandomTickInATorchOverlaysLight() {
        List<String> printed = this.game.console("player use minecraft:stone_slab 0 63 0 up", "player use minecraft:torch 0 64 0 up 0.5 0.5 0.5",
                "player use minecraft:stone_slab 1 63 0 up", "player use minecraft:snow 1 64 0 up 0.5 0.5 0.5", "gamerule randomTickSpeed 4096");
        // The torch at 0,64,0 gives 14, so the snow one block east sits in light 13, enough to
        // melt snow.
        assertEquals(13, this.level.getBrightness(LightLayer.BLOCK, new BlockPos(1, 64, 0)), String.join("\n", printed));
        // With randomTickSpeed at 4096, the snow must have had its random tick by the time this
        // command has run; a null cell means its only overlay melted away.
        this.game.console("offgrid inspect 1 64 0");
        assertNull(Cells.get(this.level, new BlockPos(1, 64, 0)));
    }

    @Test
    void aRungBellOverlayShakesThroughItsBlockEventAndTickerAndPlayersSeeTheEvent() {
        BlockPos host = new BlockPos(3, 64, 3);
        Overlay bell = onSlab(this.game, host, Blocks.BELL.defaultBlockState());
        use(this.game, host, bell);
        // One tick after the use lets the queued block event and the bell's ticker run.
        tick(this.game, 1);
        BellBlockEntity entity = (BellBlockEntity) Cells.find(this.level, host, bell.getId()).getBlockEntity();
        assertTrue(entity.shaking);
        // The event carries the host, the bell overlay's id, 1 and the up face's 3D data value,
        // and it must be the only one sent.
        assertEquals(List.of(new OverlayEvent(host.asLong(), bell.getId(), 1, Direction.UP.get3DDataValue())), sent(OverlayEvent.class).toList());
        // After 50 more ticks the bell's ticker must have cleared shaking.
        tick(this.game, 50);
        assertFalse(entity.shaking);
    }

    @Test
    void aPressedButtonOverlayPopsBackOnItsScheduledTickAfterASecondStartThatRelightsItsHost() {
        BlockPos host = new BlockPos(-9, 64, 6);
        Overlay button = onSlab(this.game, host, Blocks.STONE_BUTTON.defaultBlockState().setValue(ButtonBlock.FACE, AttachFace.FLOOR));
        // A torch overlay on the neighbouring host gives the restart something whose light can be
        // measured.
        onSlab(this.game, host.east(), Blocks.TORCH.defaultBlockState());
        use(this.game, host, button);
        assertTrue(Cells.find(this.level, host, button.getId()).getState().getValue(ButtonBlock.POWERED));
        // No stone button tick is scheduled at the host in the level's ordinary tick list, so any
        // pop-back after the restart comes from the overlay's own scheduled tick.
        assertFalse(this.level.getBlockTicks().hasScheduledTick(host, Blocks.STONE_BUTTON));
        this.game.server.stop();

        FabricGame again = FabricGame.start(this.game.gameDir);
        ServerLevel level = again.server.overworld();
        // The torch overlay lights its host at 14 after loading, so overlay light returns with the
        // chunk.
        assertEquals(14, level.getBrightness(LightLayer.BLOCK, host.east()));
        // 21 ticks is one more than a stone button's 20-tick press.
        tick(again, 21);
        assertFalse(Cells.find(level, host, button.getId()).getState().getValue(ButtonBlock.POWERED));
    }

    @Test
    void playersGetTheCellsOfTheChunksTheyAreSentAndEachChangedCell() {
        BlockPos host = new BlockPos(5, 64, -5);
        Overlay lantern = onSlab(this.game, host, Blocks.LANTERN.defaultBlockState());
        // The player joins after the lantern is placed, so the chunk sync for its chunk must
        // already carry the cell.
        this.game.console("player join");
        assertTrue(sent(ChunkSync.class).anyMatch(chunk -> chunk.cells().stream().anyMatch(cell -> cell.pos() == host.asLong())));
        // Removing the only overlay must send a CellSync for the host with an empty overlay list.
        Overlays.remove(this.level, host, lantern, false);
        assertTrue(sent(CellSync.class).anyMatch(cell -> cell.cell().pos() == host.asLong() && cell.cell().overlays().isEmpty()));
    }
}
