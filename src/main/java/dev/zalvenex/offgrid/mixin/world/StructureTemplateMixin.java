/*
 * Carries overlay cells through a template's capture, save, load and placement. Capture fills
 * offgrid$cells from the level, and load replaces them from the tag; both clear the list first, so
 * the cells always come from a single source. Save writes the list only when it has entries.
 * Placement runs only after the template placed successfully: each cell goes through the placement
 * processors, its origin is mapped through the settings, and it is then written by one of three
 * routes chosen by the accessor's type.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.platform.Services;
import dev.zalvenex.offgrid.world.AssembledCell;
import dev.zalvenex.offgrid.world.OffgridChunk;
import dev.zalvenex.offgrid.world.OffgridIndex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Structure template support for overlay cells.
 *
 * <p>Capturing records one {@link AssembledCell} per position in the captured
 * area that carries one, keyed by its offset from the template origin. The
 * cells are saved to and loaded from the template tag, and placed after the
 * template itself has been placed successfully.
 */
@Mixin(StructureTemplate.class)
public abstract class StructureTemplateMixin {

    /**
     * Tag key for the cell list; a tag without this key loads as an empty list.
     */
    @Unique
    private static final String offgrid$CELLS = "offgrid:cells";

    /**
     * The template's cells, with origins relative to the template origin. Capture or load fills
     * the list, and save and place read it.
     */
    @Unique
    private final List<AssembledCell> offgrid$cells = new ArrayList<>();

    @Inject(method = "fillFromWorld", at = @At("TAIL"))
    private void offgrid$captureCells(CallbackInfo ci,
            @Local(argsOnly = true) Level level,
            @Local(argsOnly = true, ordinal = 0) BlockPos pos,
            @Local(argsOnly = true) Vec3i size) {
        offgrid$cells.clear();
        // A size below 1 on any axis covers no positions, so the list stays empty. Otherwise max
        // is the inclusive far corner: pos (0,0,0) with size (2,1,3) gives max (1,0,2).
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return;
        BlockPos max = pos.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1);
        for (BlockPos worldPos : BlockPos.betweenClosed(pos, max)) {
            // AssembledCell.copy returns null where a position has no cell; the offset passed is
            // worldPos relative to pos.
            AssembledCell content = AssembledCell.copy(level, worldPos, worldPos.subtract(pos));
            if (content != null) offgrid$cells.add(content);
        }
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void offgrid$saveCells(CompoundTag into, CallbackInfoReturnable<CompoundTag> cir) {
        // With no cells the key is never written, so a template without overlays saves a tag
        // without it.
        if (offgrid$cells.isEmpty()) return;
        ListTag list = new ListTag();
        for (AssembledCell content : offgrid$cells) {
            // A cell that fails to encode is left out without aborting the save.
            AssembledCell.CODEC.encodeStart(NbtOps.INSTANCE, content).result().ifPresent(list::add);
        }
        cir.getReturnValue().put(offgrid$CELLS, list);
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void offgrid$loadCells(CallbackInfo ci, @Local(argsOnly = true) CompoundTag from) {
        offgrid$cells.clear();
        // The list stays empty if the key is missing or holds something other than a list.
        if (!(from.get(offgrid$CELLS) instanceof ListTag list)) return;
        for (var tag : list) {
            // An entry that fails to parse is skipped, so the remaining entries still load.
            AssembledCell.CODEC.parse(NbtOps.INSTANCE, tag).result().ifPresent(offgrid$cells::add);
        }
    }

    /** Runs the placement processors over each overlay of a cell, dropping overlays processed into air. */
    @Unique
    private static AssembledCell offgrid$process(ServerLevelAccessor accessor,
            BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, AssembledCell cell) {
        // With no processors the cell is returned unchanged.
        if (settings.getProcessors().isEmpty()) return cell;
        List<AssembledCell.AssembledOverlay> processed = new ArrayList<>(cell.overlays().size());
        for (AssembledCell.AssembledOverlay overlay : cell.overlays()) {
            // Each overlay goes through the processors on its own, at the cell origin, with its
            // own state and tag.
            List<StructureTemplate.StructureBlockInfo> result = StructureTemplate.processBlockInfos(
                    accessor, offset, pivot, settings,
                    List.of(new StructureTemplate.StructureBlockInfo(cell.origin(), overlay.state(), overlay.tag())));
            // An overlay that a processor removes or turns into air is dropped. Offset and trigger
            // come from the raw overlay, while state and tag come from the processed result.
            if (result.isEmpty() || result.get(0).state().isAir()) continue;
            StructureTemplate.StructureBlockInfo info = result.get(0);
            processed.add(new AssembledCell.AssembledOverlay(
                    info.state(), overlay.offset(), info.nbt(), overlay.trigger()));
        }
        // A cell may be left with no overlays; it still goes on to placement.
        return new AssembledCell(cell.origin(), cell.offset(), List.copyOf(processed));
    }

    @Inject(method = "placeInWorld", at = @At("RETURN"))
    private void offgrid$placeCells(CallbackInfoReturnable<Boolean> cir,
            @Local(argsOnly = true) ServerLevelAccessor accessor,
            @Local(argsOnly = true, ordinal = 0) BlockPos pos,
            @Local(argsOnly = true, ordinal = 1) BlockPos pivot,
            @Local(argsOnly = true) StructurePlaceSettings settings) {
        // Nothing is placed when the template's own placement returned false.
        if (!cir.getReturnValueZ() || offgrid$cells.isEmpty()) return;
        BoundingBox bounds = settings.getBoundingBox();
        for (AssembledCell raw : offgrid$cells) {
            AssembledCell content = offgrid$process(accessor, pos, pivot, settings, raw);
            // The relative origin is transformed by the settings first, then offset by pos to give
            // the world position.
            BlockPos worldPos = StructureTemplate.calculateRelativePosition(settings, content.origin()).offset(pos);
            // cells outside the placement bounding box are skipped
            if (bounds != null && !bounds.isInside(worldPos)) continue;
            // A server level places the cell directly. An accessor that is neither a server level
            // nor WorldGenRegion writes into a detached chunk, and WorldGenRegion writes into the chunk
            // being generated.
            if (accessor instanceof ServerLevel serverLevel) {
                content.place(serverLevel, worldPos, settings.getMirror(), settings.getRotation());
            } else if (!(accessor instanceof WorldGenRegion)) {
                // other accessors: write into the level's detached chunk store when it offers one
                OffgridIndex levelData = OffgridIndex.of(accessor);
                // If the accessor offers no index, the cell is not written.
                if (levelData != null) {
                    OffgridChunk chunkData = levelData.detachedChunk(ChunkPos.asLong(
                            SectionPos.blockToSectionCoord(worldPos.getX()),
                            SectionPos.blockToSectionCoord(worldPos.getZ())));
                    content.write(chunkData, worldPos, settings.getMirror(), settings.getRotation());
                }
            } else {
                // worldgen placement: write into the generating chunk's data
                var chunk = accessor.getChunk(
                        SectionPos.blockToSectionCoord(worldPos.getX()),
                        SectionPos.blockToSectionCoord(worldPos.getZ()),
                        ChunkStatus.EMPTY, false);
                // A null chunk, or null data for it, means this cell is not written.
                OffgridChunk chunkData = chunk == null
                        ? null
                        : Services.PLATFORM.getOrCreateGeneratingChunkData(accessor.getLevel(), chunk);
                if (chunkData != null) {
                    content.write(chunkData, worldPos, settings.getMirror(), settings.getRotation());
                }
            }
        }
    }
}
