/*
 * Draws a schematic's overlays in Create's schematic preview. The schematic world is captured when
 * the renderer is built. After each normal render, the overlays are collected again and each one
 * is drawn relative to the preview anchor, using a block entity created once and then reused.
 */
package dev.zalvenex.offgrid.mixin.compat.create;

import com.simibubi.create.content.schematics.client.SchematicRenderer;

import dev.zalvenex.offgrid.client.AssembledOverlayRender;
import dev.zalvenex.offgrid.compat.create.PrintedOverlay;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Render the schematic's overlays in the schematic preview, at full brightness and with their offsets.
@IfModPresent("create")
@Pseudo
@Mixin(SchematicRenderer.class)
public abstract class SchematicRendererMixin {
    @Shadow(remap = false)
    @Final
    private class_2338 anchor;

    /**
     * Block entities are created lazily for each overlay and kept across frames, so each one is
     * built only once.
     */
    @Unique
    private final Map<PrintedOverlay, class_2586> offgrid$blockEntities = new HashMap<>();

    /**
     * Captured when the renderer is constructed; render draws no overlays while it is null.
     */
    @Unique
    private class_1937 offgrid$schematic;

    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void offgrid$captureSchematic(@Coerce class_1937 schematic, CallbackInfo ci) {
        this.offgrid$schematic = schematic;
    }

    @Inject(method = "render", at = @At("TAIL"), remap = false)
    private void offgrid$renderOverlays(class_4587 poseStack, @Coerce class_4597 buffers, CallbackInfo ci) {
        if (this.offgrid$schematic == null) return;

        class_310 minecraft = class_310.method_1551();
        // The frame's partial tick comes from the client timer so animated overlays move smoothly.
        float partialTicks = minecraft.method_60646().method_60637(false);

        // Collected every frame, so the preview follows the schematic's current overlays.
        for (PrintedOverlay overlay: PrintedOverlay.collect(this.offgrid$schematic)) {
            class_2338 pos = overlay.pos();
            class_2586 blockEntity = this.offgrid$blockEntities.computeIfAbsent(
                overlay,
                key -> AssembledOverlayRender.createBlockEntity(this.offgrid$schematic, pos, overlay.state(), overlay.tag())
            );

            // Each overlay gets its own push and pop, so translations never pile up across
            // overlays.
            poseStack.method_22903();
            // Positions are drawn relative to the anchor: an overlay at (12,70,5) with the anchor
            // at (10,64,5) is drawn at (2,6,0).
            poseStack.method_46416(pos.method_10263() - anchor.method_10263(), pos.method_10264() - anchor.method_10264(), pos.method_10260() - anchor.method_10260());

            // 15728880 is full block and sky light
            AssembledOverlayRender.render(this.offgrid$schematic.method_8320(pos), overlay.state(), overlay.offset(), blockEntity, poseStack, buffers, 15728880, partialTicks);

            poseStack.method_22909();
        }
    }
}
