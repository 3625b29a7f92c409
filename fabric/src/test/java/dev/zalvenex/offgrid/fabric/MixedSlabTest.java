/*
 * Builds mixed slabs by having the console player place one slab and then use a second slab on its
 * top. It then reads the result back through the block state, the block entity and the packets
 * sent to the player. The halves read back as first, the slab placed first at the bottom, and
 * second, the one used on top. The copper and waxing checks rely on that order, and the save test
 * restarts on the same game directory.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.junit.jupiter.api.Test;

/** Job 14: a different slab placed into a slab's empty half, then aimed at, broken, weathered, waxed and saved. */
class MixedSlabTest {
    /**
     * JUnit creates one instance per test method by default, so each test gets its own game and
     * level, and nothing carries over between tests.
     */
    private final FabricGame game = FabricGame.start();
    private final ServerLevel level = this.game.server.overworld();

    /** A bottom slab with another slab used on its top: a mixed slab at y 64. */
    private BlockPos mix(int x, int z, String bottom, String top) {
        // The first use targets the top face of the block at y 63, putting the bottom slab at y
        // 64. The second is used on that slab at hit height 0.5, its middle, filling the empty top
        // half.
        this.game.console("player use " + bottom + " " + x + " 63 " + z + " up", "player use " + top + " " + x + " 64 " + z + " up 0.5 0.5 0.5");
        return new BlockPos(x, 64, z);
    }

    private MixedSlabBlockEntity halves(BlockPos pos) {
        // The cast fails if the position holds anything but a mixed slab block entity.
        return (MixedSlabBlockEntity) this.level.getBlockEntity(pos);
    }

    @Test
    void breakingTheAimedHalfLeavesTheOtherAndDropsOnlyItsOwnSlab() {
        BlockPos pos = mix(0, 0, "minecraft:oak_slab", "minecraft:stone_slab");
        // the player who placed the top half still looks down on it: the outline is that half's
        BlockState mixed = this.level.getBlockState(pos);
        // The outline is asked with the placing player's collision context, and it must match the
        // top half's shape alone.
        assertEquals(MixedSlabs.halfShape(Direction.Axis.Y, true).bounds(),
                mixed.getShape(this.level, pos, CollisionContext.of(this.game.server.getPlayer())).bounds());

        // Hit height 0.25 on the north face is in the lower, oak half. The stone half must remain
        // as an ordinary top slab, and the printed lines after the first must be exactly the one
        // oak drop.
        List<String> printed = this.game.console("player break 0 64 0 north 0.5 0.25 0.0");
        assertEquals(Blocks.STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP), this.level.getBlockState(pos));
        assertEquals(List.of("+ item 1 minecraft:oak_slab at 0.5, 64.5, 0.5"), printed.subList(1, printed.size()));
    }

    @Test
    void theWholeBlockDropsBothHalves() {
        BlockPos pos = mix(3, 0, "minecraft:oak_slab", "minecraft:cobblestone_slab");
        // With drops on, destroying the whole block must drop both halves, bottom first, then top.
        this.level.destroyBlock(pos, true);
        List<String> drops = this.level.getEntities(null, new AABB(pos), entity -> entity instanceof ItemEntity).stream()
                .map(item -> ((ItemEntity) item).getItem().toString()).toList();
        assertEquals(List.of("1 minecraft:oak_slab", "1 minecraft:cobblestone_slab"), drops);
    }

    @Test
    void randomTicksAgeTheCopperHalfAndHoneycombWaxesOnlyTheAimedHalf() {
        BlockPos aging = mix(6, 0, "minecraft:cut_copper_slab", "minecraft:stone_slab");
        // Random ticks are applied directly until the bottom copper half changes or 500 tries
        // pass, so the loop cannot run forever; the assertion after it catches the case where no
        // aging happened.
        for (int tick = 0; tick < 500 && halves(aging).getFirst().is(Blocks.CUT_COPPER_SLAB); tick++) {
            this.level.getBlockState(aging).randomTick(this.level, aging, this.level.random);
        }
        assertTrue(halves(aging).getFirst().is(Blocks.EXPOSED_CUT_COPPER_SLAB));
        assertTrue(halves(aging).getSecond().is(Blocks.STONE_SLAB));

        BlockPos waxed = mix(9, 0, "minecraft:stone_slab", "minecraft:cut_copper_slab");
        // Hit height 0.75 aims at the upper, copper half. The stone bottom stays as it was, and
        // WEATHERING must read false once that copper half is waxed.
        this.game.console("player use minecraft:honeycomb 9 64 0 north 0.5 0.75 0.0");
        assertTrue(halves(waxed).getFirst().is(Blocks.STONE_SLAB));
        assertTrue(halves(waxed).getSecond().is(Blocks.WAXED_CUT_COPPER_SLAB));
        assertEquals(false, this.level.getBlockState(waxed).getValue(MixedSlabBlock.WEATHERING));
    }

    @Test
    void theHalvesAreSentToPlayersAndSavedWithTheChunk() {
        BlockPos pos = mix(-12, 5, "minecraft:oak_slab", "minecraft:stone_slab");
        // Of the block entity data packets sent for this position, reduce keeps the last one, the
        // state after both uses.
        ClientboundBlockEntityDataPacket update = this.game.server.getPlayer().connection.getConnection().getSent().stream()
                .filter(packet -> packet instanceof ClientboundBlockEntityDataPacket data && data.getPos().equals(pos))
                .map(ClientboundBlockEntityDataPacket.class::cast).reduce((first, last) -> last).orElseThrow();
        assertEquals("minecraft:stone_slab", update.getTag().getCompound("second").getString("Name"));
        // The server is stopped before the second start on the same game directory, which must
        // load the block entity's halves with the chunk.
        this.game.server.stop();

        FabricGame again = FabricGame.start(this.game.gameDir);
        // With no hit point given, the break must take the stone top, leaving the oak bottom as a
        // plain oak slab.
        List<String> printed = again.console("player break -12 64 5");
        assertTrue(printed.contains("+ item 1 minecraft:stone_slab at -11.5, 64.5, 5.5"), String.join("\n", printed));
        assertTrue(again.server.overworld().getBlockState(pos).is(Blocks.OAK_SLAB));
    }
}
