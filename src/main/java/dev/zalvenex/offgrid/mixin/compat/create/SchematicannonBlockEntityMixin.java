/*
 * Connects the schematicannon to the printer's overlay support. Each tick it tells the printer
 * whether launched blocks are still in flight, so unprintable overlays can be queued again. After
 * each handled target it counts an overlay placed directly by the printer as a placed block. After
 * each launch it gives the newest launched item the printed offset the schematic records for its
 * target.
 */
package dev.zalvenex.offgrid.mixin.compat.create;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.simibubi.create.content.schematics.SchematicPrinter;
import com.simibubi.create.content.schematics.cannon.LaunchedItem;
import com.simibubi.create.content.schematics.cannon.SchematicannonBlockEntity;

import dev.zalvenex.offgrid.compat.create.OffsetLaunch;
import dev.zalvenex.offgrid.compat.create.OverlayPrinter;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Drive the schematicannon through overlays: report launched blocks in flight, count the printed overlays and
/// carry printed offsets with launched blocks.
@IfModPresent("create")
@Pseudo
@Mixin(SchematicannonBlockEntity.class)
public abstract class SchematicannonBlockEntityMixin {
    @Shadow(remap = false)
    public List<LaunchedItem> flyingBlocks;

    @Shadow(remap = false)
    public int blocksPlaced;

    @Shadow(remap = false)
    public String statusMsg;

    @Shadow(remap = false)
    public SchematicPrinter printer;

    // Tell the printer whether launched blocks are still in the air.
    @Inject(method = "tickPrinter", at = @At("HEAD"), remap = false)
    private void offgrid$waitForFlyingBlocks(CallbackInfo ci) {
        ((OverlayPrinter) this.printer).offgrid$setBusy(!this.flyingBlocks.isEmpty());
    }

    /// Count an overlay placed directly by the printer as a placed block.
    @WrapOperation(
        method = "tickPrinter",
        at = @At(value = "INVOKE", target = "Lcom/simibubi/create/content/schematics/SchematicPrinter;handleCurrentTarget", remap = false),
        remap = false
    )
    private void offgrid$countPrintedOverlay(SchematicPrinter printer, SchematicPrinter.BlockTargetHandler blocks, SchematicPrinter.EntityTargetHandler entities, Operation<Void> original) {
        // Create's handler runs first; the printed flag is read only after it, and reading it
        // clears it.
        original.call(printer, blocks, entities);
        if (((OverlayPrinter) printer).offgrid$takePrintedOverlay()) {
            // Directly placed overlays add to the same counter as launched blocks.
            this.blocksPlaced++;
            this.statusMsg = "placing";
        }
    }

    @Inject(method = "launchBlock", at = @At("TAIL"), remap = false)
    private void offgrid$carryOffset(CallbackInfo ci) {
        // Nothing was launched when the list is empty, so there is nothing to give an offset to.
        if (this.flyingBlocks.isEmpty()) return;
        // Reads the last entry; only launched items that implement OffsetLaunch can carry an
        // offset.
        if (!(this.flyingBlocks.get(this.flyingBlocks.size() - 1) instanceof OffsetLaunch launch)) return;

        BlockPos target = this.flyingBlocks.get(this.flyingBlocks.size() - 1).target;
        // offsetAt can return null, which leaves the launch without an offset.
        launch.offgrid$setOffset(((OverlayPrinter) this.printer).offgrid$offsetAt(target));
    }
}
