/*
 * Widens two filters in Lithium's collision sweeper so that offgrid cells are not passed over
 * during movement collision. Whole sections are kept when the chunk holds cells in them, and
 * single positions pass the interaction check when a cell sits there. Both hooks only add cases
 * through a logical or, so anything Lithium already accepts stays accepted. The per-position check
 * reads the shadowed world field, while the section check works only from the chunk and section
 * index it is given.
 */
package dev.zalvenex.offgrid.mixin.compat.lithium;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.OffgridIndex;

import net.caffeinemc.mods.lithium.common.entity.movement.ChunkAwareBlockCollisionSweeper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Makes Lithium's collision sweeper consider offgrid cells, which its section and block
 * filters would otherwise skip.
 */
@IfModPresent("lithium")
@Pseudo
@Mixin(ChunkAwareBlockCollisionSweeper.class)
public abstract class ChunkAwareBlockCollisionSweeperMixin {
    /**
     * Bound to the sweeper's own world field, which is the level the per-position hook looks cells
     * up in.
     */
    @Shadow @Final private Level world;

    /** A section also counts as having oversized blocks if it holds offgrid cells. */
    @ModifyReturnValue(
            method = "hasChunkSectionOversizedBlocks",
            at = @At("RETURN")
    )
    private static boolean offgrid$offgridSections(boolean original, @Local(argsOnly = true) ChunkAccess chunk, @Local(argsOnly = true) int chunkY) {
        // Short-circuits, so OffgridIndex is only queried when Lithium found nothing oversized in
        // the section.
        return original || OffgridIndex.hasCellsInSection(chunk, chunkY);
    }

    /** Lets a position holding an offgrid cell through the interaction check. */
    @WrapOperation(
            method = "computeNext()Lnet/minecraft/world/phys/shapes/VoxelShape;",
            at = @At(value = "INVOKE", target = "Lnet/caffeinemc/mods/lithium/common/entity/movement/ChunkAwareBlockCollisionSweeper;canInteractWithBlock(Lnet/minecraft/world/level/block/state/BlockState;I)Z")
    )
    private boolean offgrid$offgridNeighbours(
            final BlockState state, final int expandedAxes,
            final Operation<Boolean> original,
            @Local(name = "x") final int x,
            @Local(name = "y") final int y,
            @Local(name = "z") final int z
    ) {
        // Lithium's own check runs first, and x, y and z are the sweeper's locals at the call
        // site.
        return original.call(state, expandedAxes) || OffgridIndex.hasCell(this.world, x, y, z);
    }
}
