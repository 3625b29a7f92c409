/*
 * Once Create has set up a contraption's render matrices, draws the overlays the contraption
 * carries with the same model-view-projection stack. For each carried cell it looks up the host
 * state, falling back to a default state when the block entry is missing. It then translates the
 * pose to the cell's local position and hands every overlay to AssembledOverlayRender with light
 * sampled in world space. A matched pair of pose calls brackets each cell, so one cell's
 * translation never carries into the next.
 */
package dev.zalvenex.offgrid.mixin.compat.create;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;

import dev.zalvenex.offgrid.client.AssembledOverlayRender;
import dev.zalvenex.offgrid.compat.create.CarriedCells;
import dev.zalvenex.offgrid.compat.create.ContraptionCarrier;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.AssembledCell;

import java.util.Map;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@IfModPresent("create")
@Pseudo
@Mixin(ContraptionMatrices.class)
public abstract class ContraptionMatricesMixin {
    @Inject(method = "setup", at = @At("TAIL"), remap = false)
    private void offgrid$renderCarriedOverlays(PoseStack viewProjection, AbstractContraptionEntity entity, CallbackInfo ci) {
        CarriedCells carried = ((ContraptionCarrier) entity).offgrid$getCarried();
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        // Returns early when there is no client level or nothing is carried, so contraptions
        // without overlays cost only these checks.
        if (level == null || carried == null || carried.offgrid$getCarriedCells().isEmpty()) return;

        Contraption contraption = (Contraption) carried;
        ContraptionMatrices self = (ContraptionMatrices) (Object) this;
        PoseStack pose = self.getModelViewProjection();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // The partial-tick value is read once per setup and shared by every carried overlay.
        float partialTicks = minecraft.getTimer().getGameTimeDeltaPartialTick(false);
        for (Map.Entry<BlockPos, AssembledCell> entry : carried.offgrid$getCarriedCells().entrySet()) {
            BlockPos local = entry.getKey();
            StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(local);
            BlockState host = info == null ? Blocks.AIR.defaultBlockState() : info.state();
            // Light comes from the cell centre moved by getWorld's matrix, so an overlay is lit by
            // where the contraption currently puts that cell, not by its local coordinates.
            int packedLight = offgrid$light(level, self.getWorld(), local);
            pose.pushPose();
            pose.translate(local.getX(), local.getY(), local.getZ());
            for (AssembledCell.AssembledOverlay overlay : entry.getValue().overlays())
                 AssembledOverlayRender.render(level, local, host, overlay, carried.offgrid$getCarriedBlockEntities(), pose, buffers, packedLight, partialTicks);
            pose.popPose();
        }
    }

    // brightness at the cell's centre, moved into world space by the contraption's world matrix
    @Unique
    private static int offgrid$light(Level level, Matrix4f toWorld, BlockPos local) {
        // The point has w = 1, so the matrix's translation applies; local (2,0,-1) becomes
        // (2.5,0.5,-0.5) before the world matrix is applied.
        Vector4f world = new Vector4f(local.getX() + 0.5F, local.getY() + 0.5F, local.getZ() + 0.5F, 1.0F).mul(toWorld);
        // The transformed point is turned back into a block position for the light lookup.
        return LevelRenderer.getLightColor(level, BlockPos.containing(world.x(), world.y(), world.z()));
    }
}
