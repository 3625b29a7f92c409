/*
 * Extends Create's schematic printer cursor so that it walks through the schematic's overlays
 * after its regular targets. A collected overlay list is filled when a schematic loads. When
 * advanceCurrentPos runs out, it steps an index through that list. While the index points at an
 * overlay, the target, requirement, placement check and handler hooks answer for that overlay, and
 * the handler places it directly. After a regular block is printed, its schematic offset is
 * applied to it. The material checklist also adds one requirement for each planned overlay.
 */
package dev.zalvenex.offgrid.mixin.compat.create;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.simibubi.create.content.schematics.SchematicPrinter;
import com.simibubi.create.content.schematics.cannon.MaterialChecklist;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import dev.zalvenex.offgrid.compat.create.OverlayPrinter;
import dev.zalvenex.offgrid.compat.create.PrintedOverlay;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Add overlays to the print target cursor, both when printing and in the material checklist.
@IfModPresent("create")
@Pseudo
@Mixin(SchematicPrinter.class)
public abstract class SchematicPrinterMixin implements OverlayPrinter {
    /**
     * Walk queue: starts as a copy of the planned list and grows when an overlay has to be
     * retried.
     */
    @Unique
    private final List<PrintedOverlay> offgrid$overlays = new ArrayList<>();

    /**
     * Fixed list from the schematic, used by the checklist so that retried entries are never
     * counted twice.
     */
    @Unique
    private List<PrintedOverlay> offgrid$planned = List.of();

    /**
     * -1 means the cursor is still on regular targets; from 0 up it indexes the overlay queue.
     */
    @Unique
    private int offgrid$overlayIndex = -1;

    /**
     * Set by the schematicannon every tick to say whether launched blocks are still in flight.
     */
    @Unique
    private boolean offgrid$busy;

    /**
     * Raised when an overlay is placed, and lowered when offgrid$takePrintedOverlay reads it.
     */
    @Unique
    private boolean offgrid$printedOverlay;

    @Unique
    private @Nullable BlockGetter offgrid$schematic;

    /**
     * Kept from the last shouldPlaceCurrent call because the handleCurrentTarget hooks receive no
     * world.
     */
    @Unique
    private @Nullable Level offgrid$world;

    @WrapOperation(
        method = "loadSchematic",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate;placeInWorld(Lnet/minecraft/world/level/ServerLevelAccessor;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructurePlaceSettings;Lnet/minecraft/util/RandomSource;I)Z", remap = true),
        remap = false
    )
    private boolean offgrid$collectOverlays(
        StructureTemplate template,
        ServerLevelAccessor schematic,
        BlockPos offset,
        BlockPos pivot,
        StructurePlaceSettings settings,
        RandomSource random,
        int flags,
        Operation<Boolean> original
    ) {
        // The template is placed first so the schematic holds its contents before overlays are
        // collected from it.
        boolean placed = original.call(template, schematic, offset, pivot, settings, random, flags);
        this.offgrid$schematic = schematic;
        this.offgrid$planned = PrintedOverlay.collect(schematic);
        this.offgrid$overlays.clear();
        this.offgrid$overlays.addAll(this.offgrid$planned);
        // Any new schematic restarts the cursor on regular targets.
        this.offgrid$overlayIndex = -1;

        return placed;
    }

    @Inject(method = "resetSchematic", at = @At("TAIL"), remap = false)
    private void offgrid$resetOverlays(CallbackInfo ci) {
        this.offgrid$planned = List.of();
        this.offgrid$overlays.clear();
        this.offgrid$overlayIndex = -1;
        this.offgrid$schematic = null;
        this.offgrid$world = null;
    }

    @Inject(method = "advanceCurrentPos", at = @At("RETURN"), cancellable = true, remap = false)
    private void offgrid$advanceToOverlays(CallbackInfoReturnable<Boolean> cir) {
        // Only when the regular cursor is finished does it step into the next overlay and report
        // that there is more to do. With two overlays the index goes -1, 0, 1, and then 2 < 2
        // fails, so the print ends.
        if (!cir.getReturnValueZ() && this.offgrid$overlayIndex + 1 < this.offgrid$overlays.size()) {
            this.offgrid$overlayIndex++;
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getCurrentTarget", at = @At("HEAD"), cancellable = true, remap = false)
    private void offgrid$overlayTarget(CallbackInfoReturnable<BlockPos> cir) {
        PrintedOverlay overlay = this.offgrid$current();
        // While the cursor is on regular targets, current is null and Create's own answer is used.
        if (overlay != null) cir.setReturnValue(overlay.pos());
    }

    @Inject(method = "getCurrentRequirement", at = @At("HEAD"), cancellable = true, remap = false)
    private void offgrid$overlayRequirement(CallbackInfoReturnable<ItemRequirement> cir) {
        PrintedOverlay overlay = this.offgrid$current();
        if (overlay != null) cir.setReturnValue(ItemRequirement.of(overlay.state(), null));
    }

    @Inject(method = "shouldPlaceCurrent(Lnet/minecraft/world/level/Level;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void offgrid$shouldPrintOverlay(CallbackInfoReturnable<Boolean> cir, @Local(argsOnly = true) Level world) {
        // Recorded before the overlay check so the handler hooks also have a world for regular
        // blocks.
        this.offgrid$world = world;
        PrintedOverlay overlay = this.offgrid$current();
        if (overlay == null) return;

        // Without a world, an overlay target is never placeable.
        if (world == null) {
            cir.setReturnValue(false);
            return;
        }

        // While launched blocks are still in flight, queue an unprintable overlay again so it is retried later;
        // only for loaded targets that do not hold the overlay yet.
        boolean printable = overlay.isPrintable(world);
        if (!printable && this.offgrid$busy && world.isLoaded(overlay.pos()) && !overlay.isPlaced(world))
            this.offgrid$overlays.add(overlay);

        cir.setReturnValue(printable);
    }

    @Inject(method = "handleCurrentTarget", at = @At("HEAD"), cancellable = true, remap = false)
    private void offgrid$printOverlay(CallbackInfo ci) {
        PrintedOverlay overlay = this.offgrid$current();
        if (overlay == null) return;
        // Cancelled before the world check, so Create never handles an overlay position as a
        // regular block, even when nothing is placed.
        ci.cancel();

        if (!(this.offgrid$world instanceof ServerLevel world)) return;

        // Place the overlay directly and play its placement sound.
        Overlay placed = Overlays.add(world, overlay.pos(), overlay.state(), overlay.offset(), overlay.tag());
        // A null result means nothing was placed: the flag stays down and no sound plays.
        if (placed == null) return;

        this.offgrid$printedOverlay = true;
        SoundType sound = overlay.state().getSoundType();
        // Volume is halved toward one and pitch is scaled by 0.8; a sound with volume 1 and pitch
        // 1 plays at 1.0 and 0.8.
        world.playSound(null, overlay.pos(), sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1F) / 2F, sound.getPitch() * 0.8F);
    }

    /// After a regular block is printed, apply its offset from the schematic.
    @Inject(method = "handleCurrentTarget", at = @At("RETURN"), remap = false)
    private void offgrid$offsetPrintedBlock(CallbackInfo ci) {
        // Overlay targets were handled by the HEAD hook, so only regular blocks get an offset
        // here.
        if (this.offgrid$current() != null) return;
        if (!(this.offgrid$world instanceof ServerLevel world)) return;

        BlockPos target = ((SchematicPrinter) (Object) this).getCurrentTarget();
        Vec3 offset = target == null ? null : this.offgrid$offsetAt(target);
        // The block state comes from the schematic, because that is the state the offset was
        // recorded for.
        if (offset != null && this.offgrid$schematic != null) PrintedOverlay.printOffset(world, target, this.offgrid$schematic.getBlockState(target), offset);
    }

    @Inject(method = "markAllBlockRequirements", at = @At("RETURN"), cancellable = true, remap = false)
    private void offgrid$requireOverlays(CallbackInfoReturnable<Integer> cir, @Local(argsOnly = true) MaterialChecklist checklist, @Local(argsOnly = true) Level world) {
        // Adds the overlays to Create's own count, so the returned total covers both.
        int blocks = cir.getReturnValueI();

        for (PrintedOverlay overlay: this.offgrid$planned) {
            // Unloaded positions only raise Create's warning and are neither required nor counted.
            if (!world.isLoaded(overlay.pos())) {
                checklist.warnBlockNotLoaded();
                continue;
            }

            // An already placed overlay needs no item.
            if (overlay.isPlaced(world)) continue;

            ItemRequirement requirement = ItemRequirement.of(overlay.state(), null);
            // Overlays whose state needs no usable item are left out of the checklist and the
            // count.
            if (requirement.isEmpty() || requirement.isInvalid()) continue;

            checklist.require(requirement);
            blocks++;
        }

        cir.setReturnValue(blocks);
    }

    @Override
    public void offgrid$setBusy(boolean busy) {
        this.offgrid$busy = busy;
    }

    @Override
    public @Nullable Vec3 offgrid$offsetAt(BlockPos pos) {
        // Passes the schematic even when it is null after a reset; PrintedOverlay.offsetAt decides
        // the result.
        return PrintedOverlay.offsetAt(this.offgrid$schematic, pos);
    }

    @Override
    public boolean offgrid$takePrintedOverlay() {
        // Reading the flag also clears it, so each placed overlay is reported once.
        boolean printed = this.offgrid$printedOverlay;
        this.offgrid$printedOverlay = false;
        return printed;
    }

    @Unique
    private @Nullable PrintedOverlay offgrid$current() {
        // Any index outside the queue, including -1, means there is no current overlay.
        return this.offgrid$overlayIndex >= 0 && this.offgrid$overlayIndex < this.offgrid$overlays.size()
            ? this.offgrid$overlays.get(this.offgrid$overlayIndex)
            : null;
    }
}
