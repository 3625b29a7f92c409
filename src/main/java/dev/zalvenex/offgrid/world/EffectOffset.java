/*
 * Supplies the offset that effects near a position should use, taking it first from a Scope
 * binding and otherwise from the current OverlayContext frame's overlay when the coordinates fall
 * near its host.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;

public final class EffectOffset {
    private EffectOffset() {
    }

    /**
     * Returns the previous binding, which must be handed back to pop to restore it.
     */
    public static class_243 push(class_243 offset) {
        return Scope.bind(Scope.EFFECT_OFFSET, offset);
    }

    public static void pop(class_243 previous) {
        Scope.restore(Scope.EFFECT_OFFSET, previous);
    }

    public static class_243 forBlock(class_1922 level, class_2338 pos, class_2680 state) {
        var offset = Offsets.of(level, pos, state);
        return offset == null ? class_243.field_1353 : offset;
    }

    public static class_243 at(class_1937 level, double x, double y, double z) {
        var bound = Scope.get(Scope.EFFECT_OFFSET);
        // Identity test: any bound value other than the field_1353 instance itself wins.
        if (bound != class_243.field_1353) {
            return bound;
        }

        var frame = OverlayContext.current();
        if (frame == null || frame.getLevel() != level || frame.getOverlay() == null) {
            return class_243.field_1353;
        }
        var host = frame.getHost();
        // Accepts coordinates from the host's minus 1 to plus 2 on each axis; for example, host
        // x=10 accepts x from 9 to 12.
        if (x < host.method_10263() - 1
                || x > host.method_10263() + 2
                || y < host.method_10264() - 1
                || y > host.method_10264() + 2
                || z < host.method_10260() - 1
                || z > host.method_10260() + 2) {
            return class_243.field_1353;
        }
        return frame.getOverlay().getOffset();
    }

    public static void run(class_243 offset, Runnable action) {
        // Only the field_1353 instance itself runs unbound, leaving any outer binding in place.
        if (offset == class_243.field_1353) {
            action.run();
        } else {
            Scope.run(Scope.EFFECT_OFFSET, offset, action);
        }
    }
}
