/*
 * Supplies the offset that effects near a position should use, taking it first from a Scope
 * binding and otherwise from the current OverlayContext frame's overlay when the coordinates fall
 * near its host.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;

public final class EffectOffset {
    private EffectOffset() {
    }

    /**
     * Returns the previous binding, which must be handed back to pop to restore it.
     */
    public static Vec3 push(Vec3 offset) {
        return Scope.bind(Scope.EFFECT_OFFSET, offset);
    }

    public static void pop(Vec3 previous) {
        Scope.restore(Scope.EFFECT_OFFSET, previous);
    }

    public static Vec3 forBlock(BlockGetter level, BlockPos pos, BlockState state) {
        var offset = Offsets.of(level, pos, state);
        return offset == null ? Vec3.ZERO : offset;
    }

    public static Vec3 at(Level level, double x, double y, double z) {
        var bound = Scope.get(Scope.EFFECT_OFFSET);
        // Identity test: any bound value other than the ZERO instance itself wins.
        if (bound != Vec3.ZERO) {
            return bound;
        }

        var frame = OverlayContext.current();
        if (frame == null || frame.getLevel() != level || frame.getOverlay() == null) {
            return Vec3.ZERO;
        }
        var host = frame.getHost();
        // Accepts coordinates from the host's minus 1 to plus 2 on each axis; for example, host
        // x=10 accepts x from 9 to 12.
        if (x < host.getX() - 1
                || x > host.getX() + 2
                || y < host.getY() - 1
                || y > host.getY() + 2
                || z < host.getZ() - 1
                || z > host.getZ() + 2) {
            return Vec3.ZERO;
        }
        return frame.getOverlay().getOffset();
    }

    public static void run(Vec3 offset, Runnable action) {
        // Only the ZERO instance itself runs unbound, leaving any outer binding in place.
        if (offset == Vec3.ZERO) {
            action.run();
        } else {
            Scope.run(Scope.EFFECT_OFFSET, offset, action);
        }
    }
}
