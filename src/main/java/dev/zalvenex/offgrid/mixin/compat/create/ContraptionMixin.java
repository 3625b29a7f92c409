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

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3499;
import net.minecraft.class_7225;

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
    public class_2338 anchor;

    @Shadow(remap = false)
    protected Map<class_2338, class_3499.class_3501> blocks;

    @Shadow(remap = false)
    protected abstract Pair<class_3499.class_3501, class_2586> capture(class_1937 level, class_2338 pos);

    @Shadow(remap = false)
    protected abstract void addBlock(class_1937 level, class_2338 pos, Pair<class_3499.class_3501, class_2586> captured);

    /**
     * Filled on removal or load and emptied after landing, so each cell lands at most once.
     */
    @Unique
    private final Map<class_2338, AssembledCell> offgrid$cells = new HashMap<>();

    /**
     * Keyed by identity, so two overlays that compare equal still get separate block entities.
     */
    @Unique
    private final Map<AssembledCell.AssembledOverlay, class_2586> offgrid$blockEntities = new IdentityHashMap<>();

    /**
     * Returns the live map, so changes made by callers affect what this contraption saves and
     * lands.
     */
    @Override
    public Map<class_2338, AssembledCell> offgrid$getCarriedCells() {
        return this.offgrid$cells;
    }

    @Override
    public Map<AssembledCell.AssembledOverlay, class_2586> offgrid$getCarriedBlockEntities() {
        return this.offgrid$blockEntities;
    }

    /// Assemble every cell, and pull the held blocks into the contraption's blocks.
    @Inject(method = "removeBlocksFromWorld", at = @At("HEAD"), remap = false)
    private void offgrid$assembleCells(class_1937 level, class_2338 offset, CallbackInfo ci) {
        // Levels that are not a class_3218 assemble nothing, so the contraption carries no cells.
        if (!(level instanceof class_3218 server)) return;

        // Local block keys are relative to anchor plus offset. With anchor (10,64,10), a zero
        // offset and local (1,0,0), the world position is (11,64,10).
        class_2338 capturePos = this.anchor.method_10081(offset);
        List<class_2338> positions = new ArrayList<>(this.blocks.size());

        for (class_2338 local: this.blocks.keySet()) positions.add(local.method_10081(capturePos));

        AssembledCell.Held held = AssembledCell.held(server, positions);

        // addBlock adds each extra block to the contraption's own blocks so it moves with them.
        // The position is also appended so assembleLocal sees it.
        if (offset.equals(class_2338.field_10980)) // held blocks are only pulled in when removing without an offset
            for (class_2338 extra: held.blocks()) {
                this.addBlock(level, extra, this.capture(level, extra));
                positions.add(extra);
            }

        // Merges into any cells already carried; a key that is already present is replaced.
        this.offgrid$cells.putAll(AssembledCell.assembleLocal(server, capturePos, positions, held));
    }

    /// Land carried cells once the contraption's own blocks are down.
    @Inject(method = "addBlocksToWorld", at = @At("TAIL"), remap = false)
    private void offgrid$landCells(class_1937 level, StructureTransform transform, CallbackInfo ci) {
        // On other level types the cells stay carried and are not cleared.
        if (!(level instanceof class_3218 server)) return;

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
    private class_2487 offgrid$saveCells(class_2487 tag, class_7225.class_7874 registries, boolean spawnPacket) {
        // With no cells the tag is returned unchanged, so plain contraptions save exactly as
        // before.
        if (!this.offgrid$cells.isEmpty()) tag.method_10566(offgrid$CELLS, AssembledCell.writeAll(this.offgrid$cells));
        return tag;
    }

    @Inject(method = "readNBT", at = @At("TAIL"), remap = false)
    private void offgrid$loadCells(class_1937 level, class_2487 tag, boolean spawnData, CallbackInfo ci) {
        AssembledCell.readAll(tag.method_10580(offgrid$CELLS), this.offgrid$cells);
        // Block entities are not serialized, so the cache is emptied and rebuilt from the loaded
        // cells when needed.
        this.offgrid$blockEntities.clear();
    }
}
