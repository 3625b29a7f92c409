/*
 * Both tests start their own game and put a torch overlay on a stone slab's top before handing the
 * blocks to Sable. The first test moves one block through an assembly transform and checks that
 * the overlay moves with it and leaves the origin empty. The second test puts two chunks into a
 * plot, each holding a torch cell, and follows those cells through the plot's save, its chunk
 * sending and its removal.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.sublevel.plot.SubLevelPlayerChunkSender;
import dev.zalvenex.offgrid.network.CellData;
import dev.zalvenex.offgrid.network.ChunkSync;
import dev.zalvenex.offgrid.network.OffgridPayload;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Overlay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;

/** Job 20, with Sable present: a sub-level assembly carries the cells of the blocks it moves; a plot's chunks keep theirs. */
class SableWithModsTest {
    private static List<BlockState> overlays(ServerLevel level, BlockPos host) {
        // Overlays are compared as their block states, because overlay objects at the new position
        // need not be the ones moved.
        return Cells.overlays(level, host).stream().map(Overlay::getState).toList();
    }

    @Test
    void anAssemblyCarriesTheCellsOfTheBlocksItMoves() {
        FabricGame game = FabricGame.start();
        game.console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5");
        ServerLevel level = game.server.overworld();
        BlockPos from = new BlockPos(3, 64, 3);
        // The states are captured before the move so the same list can be expected at the
        // destination.
        List<BlockState> torch = overlays(level, from);
        assertEquals(List.of(Blocks.TORCH.defaultBlockState()), torch);
        // The clockwise rotation leaves the default stone slab and standing torch states as they
        // were, so the default slab state is expected at the destination.
        SubLevelAssemblyHelper.AssemblyTransform transform = new SubLevelAssemblyHelper.AssemblyTransform(level, from, new BlockPos(-20, 70, 10), Rotation.CLOCKWISE_90);
        SubLevelAssemblyHelper.moveBlocks(level, transform, List.of(from));
        BlockPos to = new BlockPos(-20, 70, 10);
        assertEquals(Blocks.STONE_SLAB.defaultBlockState(), level.getBlockState(to));
        assertEquals(torch, overlays(level, to));
        assertEquals(Blocks.AIR.defaultBlockState(), level.getBlockState(from));
        assertEquals(List.of(), overlays(level, from));
    }

    @Test
    void aPlotsChunksCarryTheirCellsWhenSavedSentAndRemoved() {
        FabricGame game = FabricGame.start();
        game.console("player use minecraft:stone_slab 20 63 20 up", "player use minecraft:torch 20 64 20 up 0.5 0.5 0.5",
                "player use minecraft:stone_slab -20 63 20 up", "player use minecraft:torch -20 64 20 up 0.5 0.5 0.5");
        ServerLevel level = game.server.overworld();
        // Block x 20 lies in chunk x 1 (20 >> 4), and x -20 lies in chunk x -2, because the shift
        // rounds -1.25 down; both use z 1.
        LevelChunk chunk = level.getChunk(1, 1);
        ServerLevelPlot plot = new ServerLevelPlot(level);
        plot.addChunkHolder(chunk);
        plot.addChunkHolder(level.getChunk(-2, 1));
        // saved: each chunk's cells in that chunk's own tag
        CompoundTag saved = plot.save();
        // The plot's save holds one compound per chunk holder added, and the size check confirms
        // both are there.
        ListTag chunks = saved.getList("chunks", Tag.TAG_COMPOUND);
        assertEquals(2, chunks.size());
        // On failure, the message lists the keys that the chunk's tag does have.
        for (int i = 0; i < chunks.size(); i++) assertTrue(chunks.getCompound(i).contains("offgrid:chunk"), chunks.getCompound(i).getAllKeys().toString());
        // sent: the cells follow the chunk
        List<Packet<? super ClientGamePacketListener>> sent = new ArrayList<>();
        // sendChunk hands each packet to the consumer in order; two are expected, with the cells
        // payload second.
        SubLevelPlayerChunkSender.sendChunk(sent::add, level.getChunkSource().getLightEngine(), chunk);
        assertEquals(2, sent.size());
        // The casts unwrap the custom payload packet down to the ChunkSync value; they fail with a
        // ClassCastException if the second packet is anything else.
        ChunkSync cells = (ChunkSync) ((OffgridPayload<?>) ((ClientboundCustomPayloadPacket) sent.get(1)).payload()).value();
        // Only the torch cell at (20, 64, 20) belongs to chunk (1, 1), so the payload carries
        // exactly that position.
        assertEquals(List.of(new BlockPos(20, 64, 20).asLong()), cells.cells().stream().map(CellData::pos).toList());
        // removed: the chunks' cells are no longer tracked
        assertNotNull(OffgridIndex.of(level).getCell(new BlockPos(20, 64, 20)));
        plot.onRemove();
        assertNull(OffgridIndex.of(level).getCell(new BlockPos(20, 64, 20)));
        // The cell in the second chunk, (-2, 1), is cleared as well, so removal covers every chunk
        // in the plot.
        assertNull(OffgridIndex.of(level).getCell(new BlockPos(-20, 64, 20)));
    }
}
