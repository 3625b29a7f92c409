/*
 * Drives /offgrid inspect and /offgrid clear through the server console. It runs them first on a
 * position with no cell, then on a slab that has an offset and one torch overlay.
 * FabricGame.console returns only the lines those commands print, so each result can be compared
 * whole.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Offsets;
import dev.zalvenex.offgrid.world.Overlays;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 4 and 5: /offgrid inspect and /offgrid clear, typed on the console of the Fabric start. */
class CommandTest {
    @Test
    void inspectAndClearACellAndAnEmptyPosition() {
        FabricGame game = FabricGame.start();
        // An empty position is not an error: inspect says there is no cell, and clear reports 0
        // removed.
        assertEquals(List.of("No off-grid cell at 0, 64, 0", "Removed 0 overlay(s) at 0, 64, 0"),
                game.console("offgrid inspect 0 64 0", "offgrid clear 0 64 0"));

        var level = game.server.overworld();
        BlockPos host = new BlockPos(1, 64, 1);
        level.setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
        Offsets.set(level, host, new Vec3(0.25, 0, 0));
        Overlays.add(level, host, Blocks.TORCH.defaultBlockState(), new Vec3(0, 0.5, 0), null);

        // Offsets print with four decimals, and overlays are numbered from #0 in stored order.
        assertEquals(List.of(
                "Cell at 1, 64, 1: offset 0.2500 0.0000 0.0000, 1 overlay(s)",
                "  overlay #0: Block{minecraft:torch}, offset 0.0000 0.5000 0.0000"), game.console("offgrid inspect 1 64 1"));
        assertEquals(List.of("Removed 1 overlay(s) at 1, 64, 1"), game.console("offgrid clear 1 64 1"));
        // After clear, no cell is left at all, although this cell also had an offset besides its
        // one overlay.
        assertNull(Cells.get(level, host));
    }
}
