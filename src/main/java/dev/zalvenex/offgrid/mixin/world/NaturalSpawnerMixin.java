/*
 * Tightens the spawn check method_8662: a vanilla refusal always stands, and a vanilla approval is
 * overturned when any overlay in the cell at pos fails a check. An overlay state blocks the spawn
 * if method_26219 holds, if it has tag field_24459, or if the type's method_29496 returns true for
 * it.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;

import net.minecraft.class_1299;
import net.minecraft.class_1922;
import net.minecraft.class_1948;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3610;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Vetoes natural spawns in a cell where any overlay would obstruct the mob or be dangerous to it. */
@Mixin(class_1948.class)
public abstract class NaturalSpawnerMixin {
    @ModifyReturnValue(method = "method_8662", at = @At("RETURN"))
    private static boolean offgrid$overlaysBlockSpawns(boolean original, class_1922 level, class_2338 pos,
                                                        class_2680 state, class_3610 fluid, class_1299<?> type) {
        // Returns early so the overlay scan is skipped when vanilla already refused.
        if (!original) {
            return false;
        }

        for (Overlay overlay : Cells.overlays(level, pos)) {
            class_2680 overlayState = overlay.getState();
            // One matching condition on one overlay is enough; for example, with two overlays
            // where only the second has the tag, the result is still false.
            if (overlayState.method_26219() || overlayState.method_26164(class_3481.field_24459)
                    || type.method_29496(overlayState)) {
                return false;
            }
        }

        // Reached only when vanilla allowed the spawn and no overlay matched, which includes a
        // cell with no overlays.
        return true;
    }
}
