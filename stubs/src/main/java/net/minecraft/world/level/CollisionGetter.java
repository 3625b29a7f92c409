// Stand-in for Minecraft's CollisionGetter: asks whether space is free of blocks and entities.
package net.minecraft.world.level;

import java.util.List;

import net.caffeinemc.mods.lithium.common.entity.movement.ChunkAwareBlockCollisionSweeper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import standin.launch.Patched;

public interface CollisionGetter extends BlockGetter {
    List<Entity> getEntities(@Nullable Entity except, AABB box, java.util.function.Predicate<? super Entity> filter);

    /** The loaded chunk whose blocks collisions read, or null where none is. */
    @Nullable
    BlockGetter getChunkForCollisions(int chunkX, int chunkZ);

    /** Whether no entity that blocks building stands in the state's collision shape at the position. */
    default boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getCollisionShape(this, pos, context);
        if (shape.isEmpty()) return true;
        for (AABB box : shape.move(pos.getX(), pos.getY(), pos.getZ()).toAabbs()) {
            if (!getEntities(null, box, entity -> !entity.isRemoved() && entity.blocksBuilding).isEmpty()) return false;
        }
        return true;
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    /** Whether no block's collision shape overlaps the box. */
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    default Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        // Lithium sweeps a level's blocks in its place
        if (Patched.lithium && this instanceof Level level) return () -> new ChunkAwareBlockCollisionSweeper(level, entity, box);
        return () -> new BlockCollisions<>(this, entity, box, false, (pos, shape) -> shape);
    }
}
