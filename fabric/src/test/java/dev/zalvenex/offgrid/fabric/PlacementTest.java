/*
 * Each test places blocks through game console lines, each naming an item, a target block, a face
 * and, optionally, a hit point within that face. Each test then checks where the result landed:
 * the grid block, the cell's offset, the cell's overlay states, the blocklog's shapes, or the
 * inspect command's printed lines.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.world.Blocklogging;
import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 9, 10 and 11: blocks a player places land off the grid, share a cell, blocklog or keep a layer. */
class PlacementTest {
    /**
     * JUnit's default lifecycle makes a new instance for each test method, so every test starts
     * its own game.
     */
    private final FabricGame game = FabricGame.start();

    private Cell cell(int x, int y, int z) {
        // Cells are looked up on the server's overworld, not on a client.
        return Cells.get(this.game.server.overworld(), new BlockPos(x, y, z));
    }

    @Test
    void aTorchOnTheHighStepOfAStairLandsOffTheGrid() {
        // The hit (0.5, 1.0, 0.8) lands on the stair's top at its raised step, and the torch ends
        // up in the grid block above, (10, 65, 10).
        this.game.console("player use minecraft:oak_stairs 10 63 10 up", "player use minecraft:torch 10 64 10 up 0.5 1.0 0.8");
        assertEquals(Blocks.TORCH, this.game.server.overworld().getBlockState(new BlockPos(10, 65, 10)).getBlock());
        // The cell records a quarter-block shift along z rather than moving the torch to another
        // grid block.
        assertEquals(new Vec3(0, 0, 0.25), cell(10, 65, 10).offset());
    }

    @Test
    void aTorchOnASlabBecomesAnOverlayOfTheSlabsCell() {
        // The slab goes into (0, 64, 0) above the floor block, and the torch aimed at its top
        // joins that cell.
        this.game.console("player use minecraft:stone_slab 0 63 0 up", "player use minecraft:torch 0 64 0 up 0.3 0.5 0.3");
        Overlay torch = cell(0, 64, 0).overlays().get(0);
        assertEquals(Blocks.TORCH.defaultBlockState(), torch.getState());
        // A y offset of 0.5 puts the torch on the slab's top half.
        assertEquals(new Vec3(0, 0.5, 0), torch.getOffset());
        // The block above the slab stays air, so the torch took no grid block of its own.
        assertEquals(Blocks.AIR, this.game.server.overworld().getBlockState(new BlockPos(0, 65, 0)).getBlock());
    }

    @Test
    void aFencePlacedInASlabIsBlockloggedAboveIt() {
        this.game.console("player use minecraft:stone_slab 6 63 6 up", "player use minecraft:oak_fence 6 64 6 up 0.5 0.5 0.5");
        BlockPos host = new BlockPos(6, 64, 6);
        Overlay fence = cell(6, 64, 6).overlays().get(0);
        assertEquals(Blocks.OAK_FENCE, fence.getState().getBlock());
        // Blocklogging.at returns null when the overlay is not blocklogged at that host and
        // offset, so assertNotNull is the actual check.
        Blocklogging.Blocklog blocklog = Blocklogging.at(this.game.server.overworld(), host, fence.getState(), fence.getOffset());
        assertNotNull(blocklog);
        // Both the outline and the collision shape start at 0.5, the slab's top, compared with a
        // 1e-9 tolerance for doubles.
        assertEquals(0.5, blocklog.outline().min(Direction.Axis.Y), 1.0E-9);
        assertEquals(0.5, blocklog.collision().min(Direction.Axis.Y), 1.0E-9);
    }

    @Test
    void aLayerIsKeptUnderATopSlabPlacedIntoIt() {
        // The carpet lands at (16, 64, 16) and the stone at (17, 64, 16). The slab is then used on
        // the stone's west face at a height of 0.75, so it goes into the carpet's block as a top
        // slab.
        this.game.console("player use minecraft:white_carpet 16 63 16 up", "player use minecraft:stone 17 63 16 up",
                "player use minecraft:stone_slab 17 64 16 west 0.0 0.75 0.5");
        assertEquals(SlabType.TOP, this.game.server.overworld().getBlockState(new BlockPos(16, 64, 16)).getValue(net.minecraft.world.level.block.SlabBlock.TYPE));
        assertEquals(List.of(Blocks.WHITE_CARPET.defaultBlockState()), cell(16, 64, 16).overlays().stream().map(Overlay::getState).toList());
        // console returns the printed lines, and the inspect output's second line lists the cell's
        // overlays.
        assertTrue(this.game.console("offgrid inspect 16 64 16").get(1).contains("minecraft:white_carpet"));
    }
}
