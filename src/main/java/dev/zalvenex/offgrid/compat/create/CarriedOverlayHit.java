/*
 * A block hit result that also records which overlay in the cell was struck, as an index into the
 * cell's overlay list.
 */
package dev.zalvenex.offgrid.compat.create;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.BlockHitResult;

public final class CarriedOverlayHit extends BlockHitResult {
    private final int index;

    public CarriedOverlayHit(Vec3 location, Direction direction, BlockPos pos, int index) {
        // The hit is always created with the fourth constructor argument set to false.
        super(location, direction, pos, false);
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }
}
