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

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;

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
    private BlockPos anchor;

    /**
     * Block entities are created lazily for each overlay and kept across frames, so each one is
     * built only once.
     */
    @Unique
    private final Map<PrintedOverlay, BlockEntity> offgrid$blockEntities = new HashMap<>();

    /**
     * Captured when the renderer is constructed; render draws no overlays while it is null.
     */
    @Unique
    private Level offgrid$schematic;

    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void offgrid$captureSchematic(@Coerce Level schematic, CallbackInfo ci) {
        this.offgrid$schematic = schematic;
    }

    @Inject(method = "render", at = @At("TAIL"), remap = false)
    private void offgrid$renderOverlays(PoseStack poseStack, @Coerce MultiBufferSource buffers, CallbackInfo ci) {
        if (this.offgrid$schematic == null) return;

        Minecraft minecraft = Minecraft.getInstance();
        // The frame's partial tick comes from the client timer so animated overlays move smoothly.
        float partialTicks = minecraft.getTimer().getGameTimeDeltaPartialTick(false);

        // Collected every frame, so the preview follows the schematic's current overlays.
        for (PrintedOverlay overlay: PrintedOverlay.collect(this.offgrid$schematic)) {
            BlockPos pos = overlay.pos();
            BlockEntity blockEntity = this.offgrid$blockEntities.computeIfAbsent(
                overlay,
                key -> AssembledOverlayRender.createBlockEntity(this.offgrid$schematic, pos, overlay.state(), overlay.tag())
            );

            // Each overlay gets its own push and pop, so translations never pile up across
            // overlays.
            poseStack.pushPose();
            // Positions are drawn relative to the anchor: an overlay at (12,70,5) with the anchor
            // at (10,64,5) is drawn at (2,6,0).
            poseStack.translate(pos.getX() - anchor.getX(), pos.getY() - anchor.getY(), pos.getZ() - anchor.getZ());

            // 15728880 is full block and sky light
            AssembledOverlayRender.render(this.offgrid$schematic.getBlockState(pos), overlay.state(), overlay.offset(), blockEntity, poseStack, buffers, 15728880, partialTicks);

            poseStack.popPose();
        }
    }
}
