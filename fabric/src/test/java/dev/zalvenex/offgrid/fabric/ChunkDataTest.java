/*
 * Checks that off-grid cells survive saving in two ways. The first test encodes an OffgridChunk to
 * NBT through its codec and parses it back, once intact and once with one entry damaged. The
 * second places a cell in a running server, stops it, and starts a new server on the same game
 * folder. The first test touches only the codec; the second goes through Offsets, Overlays and
 * Cells on a real level.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.OffgridChunk;
import dev.zalvenex.offgrid.world.Offsets;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 6: a chunk's cells are saved through OffgridChunk.CODEC and come back on load. */
class ChunkDataTest {
    @Test
    void cellsRoundTripAndAnUnreadableEntryIsDroppedAlone() {
        // Registries are filled by the bootstrap, so it has to run before any block or block state
        // below is used.
        Bootstrap.bootStrap();
        CompoundTag sign = new CompoundTag();
        sign.putString("text", "hello");
        BlockPos first = new BlockPos(3, 64, 5);
        BlockPos second = new BlockPos(4, 70, 5);
        OffgridChunk chunk = new OffgridChunk();
        // Three ids are taken from allocateId here, in call order. A loaded chunk handing out 3
        // next shows that the id counter is carried through the save, not only the cells.
        chunk.put(first.asLong(), Cell.of(new Vec3(0.25, 0, -0.125), List.of(
                new Overlay(chunk.allocateId(), Blocks.TORCH.defaultBlockState(), new Vec3(0, 0.5, 0), null),
                new Overlay(chunk.allocateId(), Blocks.OAK_FENCE.defaultBlockState(), Vec3.ZERO, sign))));
        // This cell has a null offset and only an overlay, so a cell without an offset must also
        // encode.
        chunk.put(second.asLong(), Cell.of(null, List.of(new Overlay(chunk.allocateId(), Blocks.LANTERN.defaultBlockState(), Vec3.ZERO, null))));

        Tag saved = OffgridChunk.CODEC.encodeStart(NbtOps.INSTANCE, chunk).getOrThrow();
        OffgridChunk loaded = OffgridChunk.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow();
        Cell cell = loaded.get(first.asLong());
        assertEquals(new Vec3(0.25, 0, -0.125), cell.offset());
        // Index 1 is the fence, the second overlay in list order, so overlay order and its
        // block-entity tag must both survive.
        assertEquals(Blocks.OAK_FENCE.defaultBlockState(), cell.overlays().get(1).getState());
        assertEquals(sign, cell.overlays().get(1).getBlockEntityTag());
        assertEquals(3, loaded.allocateId());

        // The saved form is a compound holding a "cells" list of compounds, each with a "pos".
        // Overwriting the first pos with a string makes that one entry unreadable.
        ListTag cells = ((CompoundTag) saved).getList("cells", Tag.TAG_COMPOUND);
        cells.getCompound(0).put("pos", StringTag.valueOf("not a position"));
        OffgridChunk damaged = OffgridChunk.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow();
        // Two cells were saved and one was damaged. Parsing still succeeds and keeps exactly the
        // other one, instead of failing as a whole.
        assertEquals(1, damaged.getCells().size());
    }

    @Test
    void cellsAreSavedWithTheirChunkAndRestoredOnTheNextStart() {
        FabricGame game = FabricGame.start();
        BlockPos host = new BlockPos(-20, 64, 9);
        game.server.overworld().setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
        Offsets.set(game.server.overworld(), host, new Vec3(0, 0, 0.25));
        Overlays.add(game.server.overworld(), host, Blocks.LANTERN.defaultBlockState(), new Vec3(0, 0.5, 0), null);
        // Stopping writes the world to disk, and reusing game.gameDir below means the restored
        // cell can only come from that save.
        game.server.stop();

        FabricGame again = FabricGame.start(game.gameDir);
        Cell restored = Cells.get(again.server.overworld(), host);
        assertEquals(new Vec3(0, 0, 0.25), restored.offset());
        assertEquals(List.of(Blocks.LANTERN.defaultBlockState()), restored.overlays().stream().map(Overlay::getState).toList());
        // No cell was ever made one block up, so the lookup there gives null rather than an empty
        // cell.
        assertNull(Cells.get(again.server.overworld(), host.above()));
    }
}
