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

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2806;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_4076;
import net.minecraft.class_5425;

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
@Mixin(class_3499.class)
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

    @Inject(method = "method_15174", at = @At("TAIL"))
    private void offgrid$captureCells(CallbackInfo ci,
            @Local(argsOnly = true) class_1937 level,
            @Local(argsOnly = true, ordinal = 0) class_2338 pos,
            @Local(argsOnly = true) class_2382 size) {
        offgrid$cells.clear();
        // A size below 1 on any axis covers no positions, so the list stays empty. Otherwise max
        // is the inclusive far corner: pos (0,0,0) with size (2,1,3) gives max (1,0,2).
        if (size.method_10263() < 1 || size.method_10264() < 1 || size.method_10260() < 1) return;
        class_2338 max = pos.method_10069(size.method_10263() - 1, size.method_10264() - 1, size.method_10260() - 1);
        for (class_2338 worldPos : class_2338.method_10097(pos, max)) {
            // AssembledCell.copy returns null where a position has no cell; the offset passed is
            // worldPos relative to pos.
            AssembledCell content = AssembledCell.copy(level, worldPos, worldPos.method_10059(pos));
            if (content != null) offgrid$cells.add(content);
        }
    }

    @Inject(method = "method_15175", at = @At("RETURN"))
    private void offgrid$saveCells(class_2487 into, CallbackInfoReturnable<class_2487> cir) {
        // With no cells the key is never written, so a template without overlays saves a tag
        // without it.
        if (offgrid$cells.isEmpty()) return;
        class_2499 list = new class_2499();
        for (AssembledCell content : offgrid$cells) {
            // A cell that fails to encode is left out without aborting the save.
            AssembledCell.CODEC.encodeStart(class_2509.field_11560, content).result().ifPresent(list::add);
        }
        cir.getReturnValue().method_10566(offgrid$CELLS, list);
    }

    @Inject(method = "method_15183", at = @At("TAIL"))
    private void offgrid$loadCells(CallbackInfo ci, @Local(argsOnly = true) class_2487 from) {
        offgrid$cells.clear();
        // The list stays empty if the key is missing or holds something other than a list.
        if (!(from.method_10580(offgrid$CELLS) instanceof class_2499 list)) return;
        for (var tag : list) {
            // An entry that fails to parse is skipped, so the remaining entries still load.
            AssembledCell.CODEC.parse(class_2509.field_11560, tag).result().ifPresent(offgrid$cells::add);
        }
    }

    /** Runs the placement processors over each overlay of a cell, dropping overlays processed into air. */
    @Unique
    private static AssembledCell offgrid$process(class_5425 accessor,
            class_2338 offset, class_2338 pivot, class_3492 settings, AssembledCell cell) {
        // With no processors the cell is returned unchanged.
        if (settings.method_16182().isEmpty()) return cell;
        List<AssembledCell.AssembledOverlay> processed = new ArrayList<>(cell.overlays().size());
        for (AssembledCell.AssembledOverlay overlay : cell.overlays()) {
            // Each overlay goes through the processors on its own, at the cell origin, with its
            // own state and tag.
            List<class_3499.class_3501> result = class_3499.method_16446(
                    accessor, offset, pivot, settings,
                    List.of(new class_3499.class_3501(cell.origin(), overlay.state(), overlay.tag())));
            // An overlay that a processor removes or turns into air is dropped. Offset and trigger
            // come from the raw overlay, while state and tag come from the processed result.
            if (result.isEmpty() || result.get(0).comp_1342().method_26215()) continue;
            class_3499.class_3501 info = result.get(0);
            processed.add(new AssembledCell.AssembledOverlay(
                    info.comp_1342(), overlay.offset(), info.comp_1343(), overlay.trigger()));
        }
        // A cell may be left with no overlays; it still goes on to placement.
        return new AssembledCell(cell.origin(), cell.offset(), List.copyOf(processed));
    }

    @Inject(method = "method_15172", at = @At("RETURN"))
    private void offgrid$placeCells(CallbackInfoReturnable<Boolean> cir,
            @Local(argsOnly = true) class_5425 accessor,
            @Local(argsOnly = true, ordinal = 0) class_2338 pos,
            @Local(argsOnly = true, ordinal = 1) class_2338 pivot,
            @Local(argsOnly = true) class_3492 settings) {
        // Nothing is placed when the template's own placement returned false.
        if (!cir.getReturnValueZ() || offgrid$cells.isEmpty()) return;
        class_3341 bounds = settings.method_15124();
        for (AssembledCell raw : offgrid$cells) {
            AssembledCell content = offgrid$process(accessor, pos, pivot, settings, raw);
            // The relative origin is transformed by the settings first, then offset by pos to give
            // the world position.
            class_2338 worldPos = class_3499.method_15171(settings, content.origin()).method_10081(pos);
            // cells outside the placement bounding box are skipped
            if (bounds != null && !bounds.method_14662(worldPos)) continue;
            // A server level places the cell directly. An accessor that is neither a server level
            // nor class_3233 writes into a detached chunk, and class_3233 writes into the chunk
            // being generated.
            if (accessor instanceof class_3218 serverLevel) {
                content.place(serverLevel, worldPos, settings.method_15114(), settings.method_15113());
            } else if (!(accessor instanceof class_3233)) {
                // other accessors: write into the level's detached chunk store when it offers one
                OffgridIndex levelData = OffgridIndex.of(accessor);
                // If the accessor offers no index, the cell is not written.
                if (levelData != null) {
                    OffgridChunk chunkData = levelData.detachedChunk(class_1923.method_8331(
                            class_4076.method_18675(worldPos.method_10263()),
                            class_4076.method_18675(worldPos.method_10260())));
                    content.write(chunkData, worldPos, settings.method_15114(), settings.method_15113());
                }
            } else {
                // worldgen placement: write into the generating chunk's data
                var chunk = accessor.method_8402(
                        class_4076.method_18675(worldPos.method_10263()),
                        class_4076.method_18675(worldPos.method_10260()),
                        class_2806.field_12798, false);
                // A null chunk, or null data for it, means this cell is not written.
                OffgridChunk chunkData = chunk == null
                        ? null
                        : Services.PLATFORM.getOrCreateGeneratingChunkData(accessor.method_8410(), chunk);
                if (chunkData != null) {
                    content.write(chunkData, worldPos, settings.method_15114(), settings.method_15113());
                }
            }
        }
    }
}
