// Stand-in for Create's Contraption: blocks taken from the world, saved as NBT and put back through a transform.
package com.simibubi.create.content.contraptions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

import org.apache.commons.lang3.tuple.Pair;

public abstract class Contraption {
    /** How many blocks one contraption takes at most. */
    private static final int MAX_BLOCKS = 256;
    /** Moves the blocks without drops, neighbour updates or shape updates, as a piston moves its blocks. */
    private static final int MOVE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_MOVE_BY_PISTON;

    public BlockPos anchor;
    protected Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();

    public abstract boolean assemble(Level world, BlockPos pos);

    /** Captures the block at the position and every block joined to it on a side, none below it. */
    protected boolean searchMovedStructure(Level world, BlockPos pos) {
        this.anchor = pos.immutable();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        frontier.add(this.anchor);
        Set<BlockPos> visited = new HashSet<>();
        // Stops quietly once the cap is reached and keeps what it has, where Create refuses
        // assembly past its configured limit; it also takes any non-air block, with no check that
        // the block may be moved at all.
        while (!frontier.isEmpty() && this.blocks.size() < MAX_BLOCKS) {
            BlockPos current = frontier.poll();
            if (!visited.add(current) || current.getY() < pos.getY() || world.getBlockState(current).isAir()) continue;
            addBlock(world, current, capture(world, current));
            for (Direction direction : Direction.values()) frontier.add(current.relative(direction));
        }
        return !this.blocks.isEmpty();
    }

    protected Pair<StructureBlockInfo, BlockEntity> capture(Level world, BlockPos pos) {
        BlockState state = world.getBlockState(pos);
        BlockEntity blockEntity = world.getBlockEntity(pos);
        CompoundTag nbt = blockEntity == null ? null : blockEntity.saveWithFullMetadata(world.registryAccess());
        return Pair.of(new StructureBlockInfo(pos.immutable(), state, nbt), blockEntity);
    }

    /** Adds a captured block, at its position in the world, to the contraption's blocks. */
    protected void addBlock(Level world, BlockPos pos, Pair<StructureBlockInfo, BlockEntity> captured) {
        StructureBlockInfo info = captured.getLeft();
        BlockPos local = pos.subtract(this.anchor);
        this.blocks.put(local, new StructureBlockInfo(local, info.state(), info.nbt()));
    }

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return this.blocks;
    }

    /** Takes the blocks out of the world, with the anchor moved by the offset, then tells their neighbours. */
    public void removeBlocksFromWorld(Level world, BlockPos offset) {
        for (BlockPos local : this.blocks.keySet()) {
            BlockPos pos = local.offset(this.anchor).offset(offset);
            world.removeBlockEntity(pos);
            world.setBlock(pos, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
        }
        for (Map.Entry<BlockPos, StructureBlockInfo> entry : this.blocks.entrySet()) {
            world.updateNeighborsAt(entry.getKey().offset(this.anchor).offset(offset), entry.getValue().state().getBlock());
        }
    }

    /** Puts the blocks, with their block entities' data, back into the world where the transform sends them. */
    public void addBlocksToWorld(Level world, StructureTransform transform) {
        for (StructureBlockInfo info : this.blocks.values()) {
            BlockPos target = transform.apply(info.pos());
            BlockState state = transform.apply(info.state());
            // Writes over whatever stands at the target, where Create first checks the target and
            // may drop the carried block as items instead of placing it.
            world.setBlock(target, state, MOVE_FLAGS);
            if (info.nbt() != null) {
                BlockEntity blockEntity = BlockEntity.loadStatic(target, state, info.nbt(), world.registryAccess());
                if (blockEntity != null) world.setBlockEntity(blockEntity);
            }
        }
        for (StructureBlockInfo info : this.blocks.values()) {
            BlockPos target = transform.apply(info.pos());
            world.updateNeighborsAt(target, world.getBlockState(target).getBlock());
        }
    }

    public CompoundTag writeNBT(HolderLookup.Provider registries, boolean spawnPacket) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Anchor", this.anchor.asLong());
        ListTag blocks = new ListTag();
        for (StructureBlockInfo info : this.blocks.values()) {
            CompoundTag block = new CompoundTag();
            block.putLong("Pos", info.pos().asLong());
            block.put("State", NbtUtils.writeBlockState(info.state()));
            if (info.nbt() != null && !spawnPacket) block.put("Data", info.nbt());
            blocks.add(block);
        }
        tag.put("Blocks", blocks);
        return tag;
    }

    public void readNBT(Level world, CompoundTag nbt, boolean spawnData) {
        this.blocks.clear();
        this.anchor = BlockPos.of(nbt.getLong("Anchor"));
        ListTag blocks = nbt.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            BlockPos local = BlockPos.of(block.getLong("Pos"));
            BlockState state = NbtUtils.readBlockState(world.registryAccess().lookupOrThrow(Registries.BLOCK), block.getCompound("State"));
            this.blocks.put(local, new StructureBlockInfo(local, state, block.contains("Data") ? block.getCompound("Data") : null));
        }
    }
}
