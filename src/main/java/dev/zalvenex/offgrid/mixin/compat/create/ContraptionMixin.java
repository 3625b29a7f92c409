/*
 * Moves offgrid cells along with a Create contraption by hooking four of its methods. When
 * removeBlocksFromWorld runs, cells at the contraption's world positions are assembled into a map
 * keyed by local position. Loose held blocks are also added to the contraption, but only when
 * there is no offset. writeNBT and readNBT carry that map through saves. At the end of
 * addBlocksToWorld the cells are landed through the placement transform, and then both maps are
 * emptied. The carried block entity map is shared through CarriedCells and is never saved.
 */
package dev.zalvenex.offgrid.mixin.compat.create;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;

import dev.zalvenex.offgrid.compat.create.CarriedCells;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.AssembledCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.core.HolderLookup;

import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Carries [AssembledCell]s with a contraption: they are assembled when the contraption's blocks are removed,
/// saved and loaded with the contraption and landed when its blocks are placed again.
///
/// The carried overlay block entities are not serialized; they are cleared on landing and on load.
@IfModPresent("create")
@Pseudo
@Mixin(Contraption.class)
public abstract class ContraptionMixin implements CarriedCells {
    /**
     * Tag key for the cell map; writeNBT only adds it when at least one cell is carried.
     */
    @Unique
    private static final String offgrid$CELLS = "offgrid:cells";

    @Shadow(remap = false)
    public BlockPos anchor;

    @Shadow(remap = false)
    protected Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks;

    @Shadow(remap = false)
    protected abstract Pair<StructureTemplate.StructureBlockInfo, BlockEntity> capture(Level level, BlockPos pos);

    @Shadow(remap = false)
    protected abstract void addBlock(Level level, BlockPos pos, Pair<StructureTemplate.StructureBlockInfo, BlockEntity> captured);

    /**
     * Filled on removal or load and emptied after landing, so each cell lands at most once.
     */
    @Unique
    private final Map<BlockPos, AssembledCell> offgrid$cells = new HashMap<>();

    /**
     * Keyed by identity, so two overlays that compare equal still get separate block entities.
     */
    @Unique
    private final Map<AssembledCell.AssembledOverlay, BlockEntity> offgrid$blockEntities = new IdentityHashMap<>();

    /**
     * Returns the live map, so changes made by callers affect what this contraption saves and
     * lands.
     */
    @Override
    public Map<BlockPos, AssembledCell> offgrid$getCarriedCells() {
        return this.offgrid$cells;
    }

    @Override
    public Map<AssembledCell.AssembledOverlay, BlockEntity> offgrid$getCarriedBlockEntities() {
        return this.offgrid$blockEntities;
    }

    /// Assemble every cell, and pull the held blocks into the contraption's blocks.
    @Inject(method = "removeBlocksFromWorld", at = @At("HEAD"), remap = false)
    private void offgrid$assembleCells(Level level, BlockPos offset, CallbackInfo ci) {
        // Levels that are not a ServerLevel assemble nothing, so the contraption carries no cells.
        if (!(level instanceof ServerLevel server)) return;

        // Local block keys are relative to anchor plus offset. With anchor (10,64,10), a zero
        // offset and local (1,0,0), the world position is (11,64,10).
        BlockPos capturePos = this.anchor.offset(offset);
        List<BlockPos> positions = new ArrayList<>(this.blocks.size());

        for (BlockPos local: this.blocks.keySet()) positions.add(local.offset(capturePos));

        AssembledCell.Held held = AssembledCell.held(server, positions);

        // addBlock adds each extra block to the contraption's own blocks so it moves with them.
        // The position is also appended so assembleLocal sees it.
        if (offset.equals(BlockPos.ZERO)) // held blocks are only pulled in when removing without an offset
            for (BlockPos extra: held.blocks()) {
                this.addBlock(level, extra, this.capture(level, extra));
                positions.add(extra);
            }

        // Merges into any cells already carried; a key that is already present is replaced.
        this.offgrid$cells.putAll(AssembledCell.assembleLocal(server, capturePos, positions, held));
    }

    /// Land carried cells once the contraption's own blocks are down.
    @Inject(method = "addBlocksToWorld", at = @At("TAIL"), remap = false)
    private void offgrid$landCells(Level level, StructureTransform transform, CallbackInfo ci) {
        // On other level types the cells stay carried and are not cleared.
        if (!(level instanceof ServerLevel server)) return;

        // The transform's methods map positions and offsets from the carried frame into the placed
        // one. The contraption's block keys tell landAll which positions are part of the
        // structure.
        AssembledCell.landAll(
            server,
            this.offgrid$cells,
            this.blocks.keySet(),
            transform::apply,
            transform::apply,
            transform::applyWithoutOffsetUncentered
        );

        // Clearing after landing stops a second placement from landing the same cells again.
        // Cached block entities belong to the landed overlays, so they are dropped too.
        this.offgrid$cells.clear();
        this.offgrid$blockEntities.clear();
    }

    @ModifyReturnValue(method = "writeNBT", at = @At("RETURN"), remap = false)
    private CompoundTag offgrid$saveCells(CompoundTag tag, HolderLookup.Provider registries, boolean spawnPacket) {
        // With no cells the tag is returned unchanged, so plain contraptions save exactly as
        // before.
        if (!this.offgrid$cells.isEmpty()) tag.put(offgrid$CELLS, AssembledCell.writeAll(this.offgrid$cells));
        return tag;
    }

    @Inject(method = "readNBT", at = @At("TAIL"), remap = false)
    private void offgrid$loadCells(Level level, CompoundTag tag, boolean spawnData, CallbackInfo ci) {
        AssembledCell.readAll(tag.get(offgrid$CELLS), this.offgrid$cells);
        // Block entities are not serialized, so the cache is emptied and rebuilt from the loaded
        // cells when needed.
        this.offgrid$blockEntities.clear();
    }
}
