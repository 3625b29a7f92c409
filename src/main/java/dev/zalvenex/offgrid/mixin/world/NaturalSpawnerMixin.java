/*
 * Tightens the spawn check isValidEmptySpawnBlock: a vanilla refusal always stands, and a vanilla approval is
 * overturned when any overlay in the cell at pos fails a check. An overlay state blocks the spawn
 * if isSignalSource holds, if it has tag PREVENT_MOB_SPAWNING_INSIDE, or if the type's isBlockDangerous returns true for
 * it.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Vetoes natural spawns in a cell where any overlay would obstruct the mob or be dangerous to it. */
@Mixin(NaturalSpawner.class)
public abstract class NaturalSpawnerMixin {
    @ModifyReturnValue(method = "isValidEmptySpawnBlock", at = @At("RETURN"))
    private static boolean offgrid$overlaysBlockSpawns(boolean original, BlockGetter level, BlockPos pos,
                                                        BlockState state, FluidState fluid, EntityType<?> type) {
        // Returns early so the overlay scan is skipped when vanilla already refused.
        if (!original) {
            return false;
        }

        for (Overlay overlay : Cells.overlays(level, pos)) {
            BlockState overlayState = overlay.getState();
            // One matching condition on one overlay is enough; for example, with two overlays
            // where only the second has the tag, the result is still false.
            if (overlayState.isSignalSource() || overlayState.is(BlockTags.PREVENT_MOB_SPAWNING_INSIDE)
                    || type.isBlockDangerous(overlayState)) {
                return false;
            }
        }

        // Reached only when vanilla allowed the spawn and no overlay matched, which includes a
        // cell with no overlays.
        return true;
    }
}
