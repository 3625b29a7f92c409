// Stand-in for Minecraft's ClipContext: a ray from one point to another and which block shapes it hits.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final CollisionContext collisionContext;

    /** Fluids are never hit in the stand-in: only {@link Fluid#NONE} is traced. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.collisionContext = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
    }

    public Vec3 getFrom() {
        return this.from;
    }

    public Vec3 getTo() {
        return this.to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return this.block == Block.OUTLINE ? state.getShape(level, pos, this.collisionContext) : state.getCollisionShape(level, pos, this.collisionContext);
    }

    public enum Block {
        COLLIDER, OUTLINE
    }

    public enum Fluid {
        NONE
    }
}
