// Stand-in for Minecraft's BlockCollisions: walks the blocks around a box and yields the collision shapes that
// touch it, reading each from the chunk that holds it. Blocks on the rim of the walk count only if their shape can
// reach past their space.
package net.minecraft.world.level;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BlockCollisions<T> implements Iterator<T> {
    private final AABB box;
    private final CollisionContext context;
    private final int minX, minY, minZ, maxX, maxY, maxZ;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    private final VoxelShape entityShape;
    private final CollisionGetter collisionGetter;
    private final boolean onlySuffocatingBlocks;
    private final BiFunction<BlockPos.MutableBlockPos, VoxelShape, T> resultProvider;
    private int x, y, z;
    @Nullable
    private T next;

    public BlockCollisions(CollisionGetter collisionGetter, @Nullable Entity entity, AABB box, boolean onlySuffocatingBlocks,
                           BiFunction<BlockPos.MutableBlockPos, VoxelShape, T> resultProvider) {
        this.context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        this.collisionGetter = collisionGetter;
        this.box = box;
        this.entityShape = Shapes.create(box);
        this.onlySuffocatingBlocks = onlySuffocatingBlocks;
        this.resultProvider = resultProvider;
        this.minX = (int) Math.floor(box.minX - 1.0E-7) - 1;
        this.maxX = (int) Math.floor(box.maxX + 1.0E-7) + 1;
        this.minY = (int) Math.floor(box.minY - 1.0E-7) - 1;
        this.maxY = (int) Math.floor(box.maxY + 1.0E-7) + 1;
        this.minZ = (int) Math.floor(box.minZ - 1.0E-7) - 1;
        this.maxZ = (int) Math.floor(box.maxZ + 1.0E-7) + 1;
        this.x = this.minX;
        this.y = this.minY;
        this.z = this.minZ;
    }

    @Nullable
    protected T computeNext() {
        while (this.y <= this.maxY) {
            int cx = this.x, cy = this.y, cz = this.z;
            if (++this.x > this.maxX) {
                this.x = this.minX;
                if (++this.z > this.maxZ) {
                    this.z = this.minZ;
                    this.y++;
                }
            }
            int edges = (cx == this.minX || cx == this.maxX ? 1 : 0) + (cy == this.minY || cy == this.maxY ? 1 : 0) + (cz == this.minZ || cz == this.maxZ ? 1 : 0);
            if (edges == 3) continue;
            BlockGetter chunk = this.collisionGetter.getChunkForCollisions(SectionPos.blockToSectionCoord(cx), SectionPos.blockToSectionCoord(cz));
            if (chunk == null) continue;
            this.pos.set(cx, cy, cz);
            BlockState state = chunk.getBlockState(this.pos);
            if (this.onlySuffocatingBlocks && !state.isSuffocating(chunk, this.pos)) continue;
            if (edges == 1 && !state.hasLargeCollisionShape()) continue;
            if (edges == 2 && !state.is(Blocks.MOVING_PISTON)) continue;
            VoxelShape shape = state.getCollisionShape(chunk, this.pos, this.context);
            if (shape == Shapes.block()) {
                if (this.box.intersects(cx, cy, cz, cx + 1.0, cy + 1.0, cz + 1.0)) return this.resultProvider.apply(this.pos, shape.move(cx, cy, cz));
                continue;
            }
            VoxelShape moved = shape.move(cx, cy, cz);
            if (!moved.isEmpty() && Shapes.joinIsNotEmpty(moved, this.entityShape, BooleanOp.AND)) return this.resultProvider.apply(this.pos, moved);
        }
        return null;
    }

    @Override
    public boolean hasNext() {
        // A null from resultProvider ends the walk here, because null marks the end, while
        // Minecraft's version, built on Guava's AbstractIterator, would yield that null and go on.
        if (this.next == null) this.next = computeNext();
        return this.next != null;
    }

    @Override
    public T next() {
        if (!hasNext()) throw new NoSuchElementException();
        T result = this.next;
        this.next = null;
        return result;
    }
}
