// Stand-in for Create's SchematicannonBlockEntity: fires the blocks its printer names and places them as they land.
package com.simibubi.create.content.schematics.cannon;

import com.simibubi.create.content.schematics.SchematicPrinter;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SchematicannonBlockEntity extends BlockEntity {
    public static final BlockEntityType<SchematicannonBlockEntity> TYPE = new BlockEntityType<>(SchematicannonBlockEntity::new, Set.of());
    private static final int COOLDOWN = 2;

    public List<LaunchedItem> flyingBlocks = new ArrayList<>();
    public int blocksPlaced;
    public String statusMsg = "idle";
    public SchematicPrinter printer = new SchematicPrinter();
    private int cooldown;

    public SchematicannonBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    /** One tick: the blocks in flight move on, and once cooled down the printer's next target is handled. */
    public void tick() {
        this.flyingBlocks.removeIf(item -> item.update(this.level));
        if (this.cooldown > 0) {
            this.cooldown--;
            return;
        }
        tickPrinter();
    }

    protected void tickPrinter() {
        if (!this.printer.isLoaded()) return;
        if (!this.printer.advanceCurrentPos()) {
            this.statusMsg = "finished";
            this.printer.resetSchematic();
            return;
        }
        if (!this.printer.shouldPlaceCurrent(this.level)) {
            this.statusMsg = "searching";
            return;
        }
        ItemRequirement requirement = this.printer.getCurrentRequirement();
        if (requirement.isInvalid()) return;
        // This stub launches without taking the item or gunpowder from any inventory; Create's
        // cannon must find both first and waits otherwise.
        this.printer.handleCurrentTarget((target, state, blockEntity) -> {
            launchBlock(target, state, blockEntity == null ? null : blockEntity.saveWithFullMetadata(this.level.registryAccess()));
            this.blocksPlaced++;
            this.statusMsg = "placing";
        }, (target, entity) -> { });
        this.cooldown = COOLDOWN;
    }

    protected void launchBlock(BlockPos target, BlockState state, @Nullable CompoundTag data) {
        this.flyingBlocks.add(new LaunchedItem.ForBlockState(getBlockPos(), target, state, data));
    }
}
