/*
 * Places overlays straight into the level on bottom stone slabs, then works the world around them
 * with ordinary game mechanics. These are removing the host, fire ticks, an explosion, water, a
 * piston push, a structure template copy, redstone, ray clipping, collision and a spawn check.
 * Each test reads the overlays back as block states from the cell at the host, so an empty list
 * means every overlay there is gone.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayHitResult;
import dev.zalvenex.offgrid.world.Overlays;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 16: overlays react to the world around them as their blocks would. */
class OverlayWorldTest {
    /**
     * JUnit creates one instance per test, so every test has its own game and level.
     */
    private final FabricGame game = FabricGame.start();
    private final ServerLevel level = this.game.server.overworld();

    /** A bottom stone slab at the position with an overlay on its top. */
    private Overlay onSlab(BlockPos host, BlockState overlay) {
        this.level.setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
        // The 0.5 upward offset rests the overlay on the slab's top half.
        return Overlays.add(this.level, host, overlay, new Vec3(0, 0.5, 0), null);
    }

    private List<BlockState> overlays(BlockPos host) {
        // The tests compare against an empty list, so a host without overlays must give an empty
        // list rather than null.
        return Cells.overlays(this.level, host).stream().map(Overlay::getState).toList();
    }

    @Test
    void anOverlayGoesWithTheHostItRestsOn() {
        BlockPos host = new BlockPos(2, 64, 2);
        onSlab(host, Blocks.TORCH.defaultBlockState());
        // Replacing the slab with air removes what the torch rests on; the check comes after one
        // more console command.
        this.level.setBlockAndUpdate(host, Blocks.AIR.defaultBlockState());
        this.game.console("offgrid inspect 2 64 2");
        assertEquals(List.of(), overlays(host));
    }

    @Test
    void fireBurnsAFlammableOverlay() {
        BlockPos host = new BlockPos(4, 64, 2);
        onSlab(host, Blocks.WHITE_CARPET.defaultBlockState());
        RandomSource random = RandomSource.create(1);
        // Fire at the north neighbour is ticked directly with fixed seed 1 so runs repeat. The
        // loop stops once the carpet is gone or after 200 ticks, and the slab host must still
        // stand.
        for (int i = 0; i < 200 && !overlays(host).isEmpty(); i++) Blocks.FIRE.defaultBlockState().tick(this.level, host.north(), random);
        assertEquals(List.of(), overlays(host));
        assertTrue(this.level.getBlockState(host).is(Blocks.STONE_SLAB));
    }

    @Test
    void anExplosionBlowsUpOverlays() {
        BlockPos host = new BlockPos(6, 64, 2);
        onSlab(host, Blocks.LANTERN.defaultBlockState());
        // The blast of power 3 is centred just above the host at 6.5, 65, 2.5, with DESTROY so it
        // removes what it reaches.
        this.level.explode(6.5, 65, 2.5, 3.0F, Explosion.BlockInteraction.DESTROY);
        assertEquals(List.of(), overlays(host));
    }

    @Test
    void waterBreaksAnOverlayItFloods() {
        BlockPos host = new BlockPos(8, 64, 2);
        onSlab(host, Blocks.TORCH.defaultBlockState());
        // Water set in the block above the host must break the torch by the time this call
        // returns.
        this.level.setBlockAndUpdate(host.above(), Blocks.WATER.defaultBlockState());
        assertEquals(List.of(), overlays(host));
    }

    @Test
    void aPistonCarriesTheCellOfTheBlockItPushes() {
        // The piston lands at 10,64,2 facing up, the slab above it at 10,65,2 with the torch on
        // top, and the redstone block at 11,64,2 beside the piston. Powered, the piston pushes the
        // slab up to y 66.
        List<String> printed = this.game.console("player use minecraft:piston 10 63 2 up", "player use minecraft:stone_slab 10 64 2 up",
                "player use minecraft:torch 10 65 2 up 0.5 0.5 0.5", "player use minecraft:redstone_block 10 64 2 east");
        // The inspect is run four times so the push can finish; only the last output is kept for
        // the failure message.
        for (int i = 0; i < 4; i++) printed = this.game.console("offgrid inspect 10 66 2");
        assertEquals(List.of(Blocks.TORCH.defaultBlockState()), overlays(new BlockPos(10, 66, 2)), String.join("\n", printed));
    }

    @Test
    void aStructureTemplateCarriesCells() {
        BlockPos host = new BlockPos(12, 64, 2);
        onSlab(host, Blocks.LANTERN.defaultBlockState());
        StructureTemplate template = new StructureTemplate();
        // Copies the single block at the host, without entities; placing it at z 6 with flag 3
        // must bring the lantern overlay along.
        template.fillFromWorld(this.level, host, new Vec3i(1, 1, 1), false, null);
        BlockPos target = new BlockPos(12, 64, 6);
        template.placeInWorld(this.level, target, target, new StructurePlaceSettings(), this.level.random, 3);
        assertEquals(List.of(Blocks.LANTERN.defaultBlockState()), overlays(target));
    }

    @Test
    void redstoneSeesAPoweredLeverOverlay() {
        BlockPos host = new BlockPos(14, 64, 2);
        onSlab(host, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR).setValue(LeverBlock.POWERED, true));
        // A powered floor lever overlay must make the host's east neighbour see a signal, as a
        // lever block there would.
        assertTrue(this.level.hasNeighborSignal(host.east()));
    }

    @Test
    void entitiesCollideWithOverlaysRaysHitThemAndSpawningAvoidsThem() {
        BlockPos host = new BlockPos(16, 64, 2);
        Overlay lantern = onSlab(host, Blocks.LANTERN.defaultBlockState());
        // The outline ray goes straight down the lantern's column from y 67 to 63.5. It must come
        // back as an OverlayHitResult naming the lantern and stop at 65.0625, the slab top at 64.5
        // plus the lantern's 9/16 height.
        BlockHitResult ray = this.level.clip(new ClipContext(new Vec3(16.5, 67, 2.5), new Vec3(16.5, 63.5, 2.5), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, null));
        assertEquals(lantern.getId(), ((OverlayHitResult) ray).getOverlayId());
        assertEquals(65.0625, ray.getLocation().y, 1.0E-9);
        // the lantern's top reaches 1/16 into the block above its host, at the edge of the cells a collision looks through
        assertFalse(this.level.noCollision(new AABB(16.45, 65.01, 2.45, 16.55, 65.05, 2.55)));
        BlockPos air = new BlockPos(18, 65, 2);
        this.level.setBlockAndUpdate(air.below(), Blocks.STONE_SLAB.defaultBlockState());
        Overlays.add(this.level, air.below(), Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR), new Vec3(0, 0.5, 0), null);
        // The spawn check is asked about the slab position, air.below(), with the state and fluid
        // found there, and must refuse because of the lever overlay.
        assertFalse(NaturalSpawner.isValidEmptySpawnBlock(this.level, air.below(), this.level.getBlockState(air.below()), this.level.getFluidState(air.below()), EntityType.PAINTING));
    }
}
