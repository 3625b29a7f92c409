// Stand-in for Create's SchematicPrinter: a loaded schematic and a cursor through the blocks still to print.
package com.simibubi.create.content.schematics;

import com.simibubi.create.content.schematics.cannon.MaterialChecklist;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

public class SchematicPrinter {
    @Nullable
    private SchematicLevel blockReader;
    @Nullable
    private BlockPos currentPos;
    private boolean finished;

    /** Places the schematic, anchored at the position, into a world of its own, and puts the cursor before it. */
    public void loadSchematic(Level originalWorld, StructureTemplate schematic, BlockPos anchor) {
        resetSchematic();
        this.blockReader = new SchematicLevel(anchor, originalWorld);
        schematic.placeInWorld(this.blockReader, anchor, anchor, new StructurePlaceSettings(), this.blockReader.getRandom(), Block.UPDATE_CLIENTS);
        Vec3i size = schematic.getSize();
        this.blockReader.bounds = new BoundingBox(anchor.getX(), anchor.getY(), anchor.getZ(),
                anchor.getX() + size.getX() - 1, anchor.getY() + size.getY() - 1, anchor.getZ() + size.getZ() - 1);
    }

    public void resetSchematic() {
        this.blockReader = null;
        this.currentPos = null;
        this.finished = false;
    }

    public boolean isLoaded() {
        return this.blockReader != null;
    }

    @Nullable
    public SchematicLevel getBlockReader() {
        return this.blockReader;
    }

    /** Moves to the next position of the box, x first, then z, then y; false once past its end. */
    public boolean advanceCurrentPos() {
        if (this.blockReader == null || this.finished) return false;
        BoundingBox box = this.blockReader.bounds;
        if (this.currentPos == null) {
            this.currentPos = new BlockPos(box.minX(), box.minY(), box.minZ());
            return true;
        }
        int x = this.currentPos.getX() + 1, y = this.currentPos.getY(), z = this.currentPos.getZ();
        if (x > box.maxX()) {
            x = box.minX();
            z++;
        }
        if (z > box.maxZ()) {
            z = box.minZ();
            y++;
        }
        if (y > box.maxY()) {
            this.finished = true;
            return false;
        }
        this.currentPos = new BlockPos(x, y, z);
        return true;
    }

    public BlockPos getCurrentTarget() {
        return this.currentPos;
    }

    public ItemRequirement getCurrentRequirement() {
        return ItemRequirement.of(this.blockReader.getBlockState(this.currentPos), this.blockReader.getBlockEntity(this.currentPos));
    }

    public boolean shouldPlaceCurrent(Level world) {
        return world != null && shouldPlace(world, this.currentPos);
    }

    /** Whether the schematic has a block at the position that the loaded world lacks and has room for. */
    private boolean shouldPlace(Level world, BlockPos pos) {
        BlockState required = this.blockReader.getBlockState(pos);
        BlockState present = world.getBlockState(pos);
        return world.isLoaded(pos) && !required.isAir() && required != present && present.canBeReplaced();
    }

    public void handleCurrentTarget(BlockTargetHandler blockHandler, EntityTargetHandler entityHandler) {
        BlockPos target = getCurrentTarget();
        // The entity handler is ignored in this stub, so the schematic's entities are never
        // printed; Create's printer passes them to it after the blocks.
        blockHandler.handle(target, this.blockReader.getBlockState(target), this.blockReader.getBlockEntity(target));
    }

    /** Counts into the checklist the items of every block still to print; returns how many blocks those are. */
    public int markAllBlockRequirements(MaterialChecklist checklist, Level world) {
        int blocksToPlace = 0;
        BoundingBox box = this.blockReader.bounds;
        for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            if (!world.isLoaded(pos)) {
                checklist.warnBlockNotLoaded();
                continue;
            }
            if (!shouldPlace(world, pos)) continue;
            ItemRequirement requirement = ItemRequirement.of(this.blockReader.getBlockState(pos), this.blockReader.getBlockEntity(pos));
            if (requirement.isEmpty() || requirement.isInvalid()) continue;
            checklist.require(requirement);
            blocksToPlace++;
        }
        return blocksToPlace;
    }

    @FunctionalInterface
    public interface BlockTargetHandler {
        void handle(BlockPos target, BlockState blockState, @Nullable BlockEntity blockEntity);
    }

    @FunctionalInterface
    public interface EntityTargetHandler {
        void handle(BlockPos target, Entity entity);
    }
}
