// Stand-in for Sable's SubLevelAssemblyHelper: moves blocks, with their block entities, from the world into a
// sub-level's plot (or back) through an AssemblyTransform, then marks and notifies each moved block; assembles a
// sub-level of blocks, posed where they stood.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {
    }

    /** Moves the blocks into a new sub-level, its plot the chunks they are moved to, posed where they stood. */
    public static SubLevel assembleBlocks(ServerLevel level, AssemblyTransform transform, Iterable<BlockPos> blocks) {
        ServerLevelPlot plot = new ServerLevelPlot(transform.getLevel());
        for (BlockPos pos : blocks) {
            LevelChunk chunk = transform.getLevel().getChunkAt(transform.apply(pos));
            if (!plot.getChunks().contains(chunk)) plot.addChunkHolder(chunk);
        }
        moveBlocks(level, transform, blocks);
        return new SubLevel(plot, transform.pose());
    }

    public static void moveBlocks(ServerLevel level, AssemblyTransform transform, Iterable<BlockPos> blocks) {
        ServerLevel target = transform.getLevel();
        List<BlockPos> sources = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        List<CompoundTag> entities = new ArrayList<>();
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            BlockEntity blockEntity = level.getBlockEntity(pos);
            sources.add(pos.immutable());
            states.add(state);
            entities.add(blockEntity == null ? null : blockEntity.saveWithFullMetadata(level.registryAccess()));
        }
        List<BlockState> placed = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            BlockPos destination = transform.apply(sources.get(i));
            BlockState state = states.get(i).rotate(transform.getRotation());
            target.getChunkAt(destination).setBlockState(destination, state, false);
            CompoundTag tag = entities.get(i);
            if (tag != null) {
                BlockEntity moved = BlockEntity.loadStatic(destination, state, tag, level.registryAccess());
                if (moved != null) target.setBlockEntity(moved);
            }
            placed.add(state);
        }
        for (BlockPos source : sources) {
            level.removeBlockEntity(source);
            level.getChunkAt(source).setBlockState(source, Blocks.AIR.defaultBlockState(), false);
        }
        for (int i = 0; i < sources.size(); i++) {
            BlockPos destination = transform.apply(sources.get(i));
            markAndNotifyBlock(target, destination, target.getChunkAt(destination), Blocks.AIR.defaultBlockState(), placed.get(i), Block.UPDATE_ALL, 512);
            markAndNotifyBlock(level, sources.get(i), level.getChunkAt(sources.get(i)), states.get(i), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, 512);
        }
    }

    /** Tells clients and neighbours of a block set straight into its chunk, as the level's setBlock does after. */
    public static void markAndNotifyBlock(Level level, BlockPos pos, LevelChunk chunk, BlockState oldState, BlockState newState, int flags, int recursionLeft) {
        if ((flags & Block.UPDATE_CLIENTS) != 0) level.sendBlockUpdated(pos, oldState, newState, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) level.blockUpdated(pos, oldState.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int shapeFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            newState.updateNeighbourShapes(level, pos, shapeFlags, recursionLeft - 1);
        }
    }

    /** Where an assembly puts each block: turned about the origin, then moved to the target, in the target level. */
    public static class AssemblyTransform {
        private final ServerLevel level;
        private final BlockPos origin;
        private final BlockPos target;
        private final Rotation rotation;

        public AssemblyTransform(ServerLevel level, BlockPos origin, BlockPos target, Rotation rotation) {
            this.level = level;
            this.origin = origin;
            this.target = target;
            this.rotation = rotation;
        }

        public ServerLevel getLevel() {
            return this.level;
        }

        public Rotation getRotation() {
            return this.rotation;
        }

        /** The pose that puts the moved blocks back: the target block's centre at the origin's, turned back. */
        public Pose3d pose() {
            return new Pose3d(new Vector3d(this.origin.getX() + 0.5, this.origin.getY() + 0.5, this.origin.getZ() + 0.5),
                    new Vector3d(this.target.getX() + 0.5, this.target.getY() + 0.5, this.target.getZ() + 0.5),
                    new Vector3d(1.0, 1.0, 1.0), new Quaterniond().rotateY(this.rotation.ordinal() * Math.PI / 2.0));
        }

        public BlockPos apply(BlockPos pos) {
            int x = pos.getX() - this.origin.getX(), z = pos.getZ() - this.origin.getZ();
            int y = pos.getY() - this.origin.getY();
            return switch (this.rotation) {
                case NONE -> this.target.offset(x, y, z);
                case CLOCKWISE_90 -> this.target.offset(-z, y, x);
                case CLOCKWISE_180 -> this.target.offset(-x, y, -z);
                case COUNTERCLOCKWISE_90 -> this.target.offset(z, y, -x);
            };
        }
    }
}
