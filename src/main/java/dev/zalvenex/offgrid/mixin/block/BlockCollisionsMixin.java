/*
 * Makes the collision iterator BlockCollisions treat positions holding an offgrid cell as collidable.
 * In computeNext, two boolean state checks are forced true whenever OffgridIndex reports a cell at
 * the cursor, so those positions pass them. The shape query is then given the iterator's own
 * getter instead of the level argument. All hooks read the shadowed cursor and getter, so they
 * depend on the cursor already pointing at the position being tested.
 */
package dev.zalvenex.offgrid.mixin.block;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.OffgridIndex;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.BlockCollisions;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(BlockCollisions.class)
public abstract class BlockCollisionsMixin {
    /**
     * The mutable cursor is advanced by computeNext, so its coordinates change between steps.
     */
    @Shadow @Final private BlockPos.MutableBlockPos pos;
    @Shadow @Final private CollisionGetter collisionGetter;

    @ModifyExpressionValue(
            method = "computeNext",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;hasLargeCollisionShape()Z"))
    private boolean offgrid$visitOffgridCells(boolean original) {
        return original || offgrid$hasCell();
    }

    @ModifyExpressionValue(
            method = "computeNext",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;is(Lnet/minecraft/world/level/block/Block;)Z"))
    private boolean offgrid$visitOffgridEdges(boolean original) {
        return original || offgrid$hasCell();
    }

    @WrapOperation(
            method = "computeNext",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;"))
    private VoxelShape offgrid$offgridShapes(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context, Operation<VoxelShape> original) {
        // The getter is swapped only when a cell exists, so the shape query runs against the same
        // getter that offgrid$hasCell checked. Positions without a cell keep the original
        // argument.
        return original.call(state, offgrid$hasCell() ? collisionGetter : level, pos, context);
    }

    @Unique
    private boolean offgrid$hasCell() {
        // The coordinates are read fresh on every call, so the answer always follows the cursor's
        // current position rather than a cached one.
        return OffgridIndex.hasCell(collisionGetter, pos.getX(), pos.getY(), pos.getZ());
    }
}
