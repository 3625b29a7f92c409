// Stand-in for Minecraft's BlockGetter: reads blocks, fluids and block entities at positions.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity blockEntity = getBlockEntity(pos);
        return blockEntity != null && blockEntity.getType() == type ? Optional.of((T) blockEntity) : Optional.empty();
    }

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    default int getLightEmission(BlockPos pos) {
        return getBlockState(pos).getLightEmission();
    }

    /** The nearest block the ray hits, walking the blocks it passes through in order; a miss at its end otherwise. */
    default BlockHitResult clip(ClipContext context) {
        // A ray of zero length still tests the block it starts in, while Minecraft returns a miss
        // at once when both ends are equal.
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockPos.MutableBlockPos pos = BlockPos.containing(from).mutable();
        BlockPos last = BlockPos.containing(to);
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = {pos.getX(), pos.getY(), pos.getZ()};
        // The walk gives up after 1024 blocks and reports a miss, while Minecraft's traversal has
        // no such cap.
        for (int steps = 0; steps < 1024; steps++) {
            BlockState state = getBlockState(pos);
            // Only the block shape is tested, while Minecraft's clip also clips the context's
            // fluid shape and keeps the nearer hit.
            BlockHitResult hit = clipWithInteractionOverride(from, to, pos.immutable(), context.getBlockShape(state, this, pos), state);
            if (hit != null) return hit;
            if (pos.equals(last)) break;
            // step into the neighbour whose boundary the ray crosses first
            int axis = -1;
            double nearest = Double.MAX_VALUE;
            for (int i = 0; i < 3; i++) {
                if (delta[i] == 0.0) continue;
                double boundary = delta[i] > 0.0 ? cell[i] + 1 : cell[i];
                double t = (boundary - start[i]) / delta[i];
                if (t < nearest) {
                    nearest = t;
                    axis = i;
                }
            }
            if (axis < 0 || nearest > 1.0) break;
            cell[axis] += delta[axis] > 0.0 ? 1 : -1;
            pos.set(cell[0], cell[1], cell[2]);
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), last);
    }

    /** The ray's hit on the block's shape, with the face taken from its interaction shape where that is hit too. */
    @Nullable
    default BlockHitResult clipWithInteractionOverride(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape, BlockState state) {
        BlockHitResult hit = shape.clip(from, to, pos);
        if (hit != null) {
            BlockHitResult interaction = state.getInteractionShape(this, pos).clip(from, to, pos);
            if (interaction != null && interaction.getLocation().subtract(from).lengthSqr() < hit.getLocation().subtract(from).lengthSqr()) {
                return hit.withDirection(interaction.getDirection());
            }
        }
        return hit;
    }
}
