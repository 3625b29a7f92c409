// Stand-in for Lithium's ChunkAwareBlockCollisionSweeper: walks a box's blocks chunk section by section, passing the
// rim around the box only in sections holding blocks whose shapes reach past their space, and yields the shapes hit,
// reading each block's state from the section's chunk.
package net.caffeinemc.mods.lithium.common.entity.movement;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ChunkAwareBlockCollisionSweeper implements Iterator<VoxelShape> {
    private final Level world;
    private final VoxelShape shape;
    private final CollisionContext context;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    /** The box's blocks widened by one on every side: the rim. */
    private final int minX, minY, minZ, maxX, maxY, maxZ;
    private int sectionX, sectionY, sectionZ;
    @Nullable
    private ChunkAccess chunk;
    private int fromX, fromY, toX, toY, toZ, cursorX, cursorY, cursorZ;
    @Nullable
    private VoxelShape next;

    public ChunkAwareBlockCollisionSweeper(Level world, @Nullable Entity entity, AABB box) {
        this.world = world;
        this.shape = Shapes.create(box);
        this.context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        this.minX = (int) Math.floor(box.minX - 1.0E-7) - 1;
        this.maxX = (int) Math.floor(box.maxX + 1.0E-7) + 1;
        this.minY = Math.max((int) Math.floor(box.minY - 1.0E-7) - 1, world.getMinBuildHeight());
        this.maxY = Math.min((int) Math.floor(box.maxY + 1.0E-7) + 1, world.getMaxBuildHeight() - 1);
        this.minZ = (int) Math.floor(box.minZ - 1.0E-7) - 1;
        this.maxZ = (int) Math.floor(box.maxZ + 1.0E-7) + 1;
        this.sectionX = this.minX >> 4;
        this.sectionY = this.minY >> 4;
        this.sectionZ = this.minZ >> 4;
    }

    /** Whether the section at the index holds a block whose collision shape can reach out of its space. */
    public static boolean hasChunkSectionOversizedBlocks(ChunkAccess chunk, int chunkY) {
        int baseY = chunk.getSectionYFromSectionIndex(chunkY) << 4;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 4096; i++) {
            BlockState state = chunk.getBlockState(pos.set(chunk.getPos().getMinBlockX() + (i & 15), baseY + (i >> 8), chunk.getPos().getMinBlockZ() + (i >> 4 & 15)));
            if (state.hasLargeCollisionShape() || state.is(Blocks.MOVING_PISTON)) return true;
        }
        return false;
    }

    /** Whether a block on as many rim axes can touch the box: inside always, on one only if oversized, on two a moving piston. */
    public static boolean canInteractWithBlock(BlockState state, int expandedAxes) {
        return expandedAxes == 0 || expandedAxes == 1 && state.hasLargeCollisionShape() || expandedAxes == 2 && state.is(Blocks.MOVING_PISTON);
    }

    /** Moves to the next section the walk passes, with its part of the walk; false when none is left. */
    private boolean nextSection() {
        while (this.sectionY <= this.maxY >> 4) {
            int sx = this.sectionX, sy = this.sectionY, sz = this.sectionZ;
            if (++this.sectionX > this.maxX >> 4) {
                this.sectionX = this.minX >> 4;
                if (++this.sectionZ > this.maxZ >> 4) {
                    this.sectionZ = this.minZ >> 4;
                    this.sectionY++;
                }
            }
            ChunkAccess chunk = this.world.getChunk(sx, sz);
            // without oversized blocks the rim cannot collide, so only the box's own blocks are walked
            int rim = hasChunkSectionOversizedBlocks(chunk, chunk.getSectionIndexFromSectionY(sy)) ? 0 : 1;
            this.fromX = Math.max(sx << 4, this.minX + rim);
            this.toX = Math.min((sx << 4) + 15, this.maxX - rim);
            this.fromY = Math.max(sy << 4, this.minY + rim);
            this.toY = Math.min((sy << 4) + 15, this.maxY - rim);
            int fromZ = Math.max(sz << 4, this.minZ + rim);
            this.toZ = Math.min((sz << 4) + 15, this.maxZ - rim);
            if (this.fromX > this.toX || this.fromY > this.toY || fromZ > this.toZ) continue;
            this.chunk = chunk;
            this.cursorX = this.fromX;
            this.cursorY = this.fromY;
            this.cursorZ = fromZ;
            return true;
        }
        return false;
    }

    @Nullable
    protected VoxelShape computeNext() {
        while (true) {
            if (this.chunk == null && !nextSection()) return null;
            int x = this.cursorX, y = this.cursorY, z = this.cursorZ;
            ChunkAccess chunk = this.chunk;
            if (++this.cursorX > this.toX) {
                this.cursorX = this.fromX;
                if (++this.cursorY > this.toY) {
                    this.cursorY = this.fromY;
                    if (++this.cursorZ > this.toZ) this.chunk = null;
                }
            }
            int expandedAxes = (x == this.minX || x == this.maxX ? 1 : 0) + (y == this.minY || y == this.maxY ? 1 : 0) + (z == this.minZ || z == this.maxZ ? 1 : 0);
            BlockState state = chunk.getBlockState(this.pos.set(x, y, z));
            if (!canInteractWithBlock(state, expandedAxes)) continue;
            VoxelShape collision = state.getCollisionShape(this.world, this.pos, this.context);
            if (collision.isEmpty()) continue;
            VoxelShape moved = collision.move(x, y, z);
            if (Shapes.joinIsNotEmpty(moved, this.shape, BooleanOp.AND)) return moved;
        }
    }

    @Override
    public boolean hasNext() {
        if (this.next == null) this.next = computeNext();
        return this.next != null;
    }

    @Override
    public VoxelShape next() {
        if (!hasNext()) throw new NoSuchElementException();
        VoxelShape result = this.next;
        this.next = null;
        return result;
    }
}
