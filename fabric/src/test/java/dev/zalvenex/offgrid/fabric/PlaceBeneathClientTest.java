/*
 * Starts a client with its own integrated server and builds a wall torch beside a stone block on
 * the server. It ticks once so the client sees them, then has the local player place a comparator
 * into the torch's block from the client side alone. On the client level it checks that the torch
 * now sits unchanged as the cell's only overlay and that the comparator holds the grid block.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.fabric.FabricClientMain;

/** Job 9 on the client, in a game of its own: the client's first overlay id, -1, moves a resident beneath a block placed in its cell. */
class PlaceBeneathClientTest {
    @Test
    void theClientsFirstPlacementBeneathMovesTheResidentIntoAnOverlay() {
        // The property and the world path each come from a fresh game directory, so nothing
        // carries over from earlier runs; the client's printed output goes into a buffer that is
        // never read.
        System.setProperty("fabric.stub.gameDir", FabricGame.newGameDir().toString());
        StandInClient client = FabricClientMain.start(FabricGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        BlockPos pos = new BlockPos(5, 64, 5);
        ServerLevel server = client.server().overworld();
        // The stone on the east side is the block that the west-facing wall torch hangs on, and it
        // is set first so the torch's placement update finds it there.
        server.setBlockAndUpdate(pos.east(), Blocks.STONE.defaultBlockState());
        BlockState torch = Blocks.WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, Direction.WEST);
        server.setBlockAndUpdate(pos, torch);
        // This tick lets the client receive both blocks before the player acts on them.
        client.tick();
        // the client's own placement on the floor's top beside the wall torch, before any packet goes to the server
        LocalPlayer player = client.minecraft().player;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.COMPARATOR.asItem()));
        // The hit at (5.3, 64.0, 5.5) lies on the top face of the block below, so the placement
        // targets (5, 64, 5), the torch's own block. The point is off the block's middle in x.
        // Calling useOn on the client's item stack runs the placement on the client only.
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(5.3, 64.0, 5.5), Direction.UP, pos.below(), false)));
        ClientLevel level = client.minecraft().level;
        // The state is compared in full, so the wall torch must keep its west facing when it
        // becomes an overlay.
        assertEquals(List.of(torch), Cells.overlays(level, pos).stream().map(Overlay::getState).toList());
        assertEquals(Blocks.COMPARATOR, level.getBlockState(pos).getBlock());
    }
}
