// Stand-in for Minecraft's StructureTemplate: blocks copied from a box of the world, saved as NBT, and placed back
// elsewhere, mirrored and rotated.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike the game's template, the blocks sit in one flat list, with no palettes and no entities.
 */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() {
        return this.size;
    }

    /** Copies the blocks of the box starting at the position, with their block entities' data. */
    public void fillFromWorld(Level level, BlockPos pos, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        // withEntities is ignored here, so no entities are copied; the game copies them when it is
        // true.
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return;
        this.blocks.clear();
        this.size = size;
        BlockPos max = pos.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1);
        for (BlockPos worldPos : BlockPos.betweenClosed(pos, max)) {
            BlockState state = level.getBlockState(worldPos);
            if (toIgnore != null && state.is(toIgnore)) continue;
            BlockEntity blockEntity = level.getBlockEntity(worldPos);
            CompoundTag nbt = blockEntity == null ? null : blockEntity.saveWithId(level.registryAccess());
            this.blocks.add(new StructureBlockInfo(worldPos.subtract(pos), state, nbt));
        }
    }

    /**
     * Each block's state is written inline; the game writes a palette and stores indexes into it,
     * along with entities and a data version.
     */
    public CompoundTag save(CompoundTag tag) {
        ListTag blocks = new ListTag();
        for (StructureBlockInfo info : this.blocks) {
            CompoundTag block = new CompoundTag();
            block.put("pos", newIntegerList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            block.put("state", NbtUtils.writeBlockState(info.state()));
            if (info.nbt() != null) block.put("nbt", info.nbt());
            blocks.add(block);
        }
        tag.put("blocks", blocks);
        tag.put("size", newIntegerList(this.size.getX(), this.size.getY(), this.size.getZ()));
        return tag;
    }

    private static ListTag newIntegerList(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    /**
     * Reads only this stub's inline-state form, not the game's palette format.
     */
    public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
        this.blocks.clear();
        ListTag size = tag.getList("size", Tag.TAG_INT);
        this.size = size.size() == 3 ? new Vec3i(size.getInt(0), size.getInt(1), size.getInt(2)) : Vec3i.ZERO;
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            this.blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)),
                    NbtUtils.readBlockState(blockGetter, block.getCompound("state")), block.contains("nbt") ? block.getCompound("nbt") : null));
        }
    }

    /** Where a template-relative position lands once mirrored and rotated about the template origin. */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        // The settings carry no pivot, so rotation is always about the origin; the game rotates
        // about the settings' rotation pivot.
        return transform(pos, settings.getMirror(), settings.getRotation());
    }

    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            default -> new BlockPos(x, y, z);
        };
    }

    /** Runs the settings' processors over the blocks; a block a processor drops is left out. */
    public static List<StructureBlockInfo> processBlockInfos(ServerLevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings, List<StructureBlockInfo> infos) {
        List<StructureBlockInfo> processed = new ArrayList<>();
        for (StructureBlockInfo original : infos) {
            StructureBlockInfo current = new StructureBlockInfo(calculateRelativePosition(settings, original.pos()).offset(offset), original.state(), original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                if (current == null) break;
                current = processor.processBlock(level, offset, pos, original, current, settings);
            }
            if (current != null) processed.add(current);
        }
        return processed;
    }

    /** Places the blocks at the position, mirrored and rotated; false when the template is empty. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (this.blocks.isEmpty()) return false;
        // No entities are placed, unlike the game when the settings do not ignore them.
        for (StructureBlockInfo info : processBlockInfos(level, pos, pivot, settings, this.blocks)) {
            if (settings.getBoundingBox() != null && !settings.getBoundingBox().isInside(info.pos())) continue;
            BlockState state = info.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            level.setBlock(info.pos(), state, flags);
            if (info.nbt() != null) {
                BlockEntity blockEntity = level.getBlockEntity(info.pos());
                if (blockEntity != null) blockEntity.loadWithComponents(info.nbt(), level.registryAccess());
            }
        }
        return true;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }
}
