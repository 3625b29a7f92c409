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

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3499;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;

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
    private void offgrid$renderCarriedOverlays(class_4587 viewProjection, AbstractContraptionEntity entity, CallbackInfo ci) {
        CarriedCells carried = ((ContraptionCarrier) entity).offgrid$getCarried();
        class_310 minecraft = class_310.method_1551();
        class_1937 level = minecraft.field_1687;
        // Returns early when there is no client level or nothing is carried, so contraptions
        // without overlays cost only these checks.
        if (level == null || carried == null || carried.offgrid$getCarriedCells().isEmpty()) return;

        Contraption contraption = (Contraption) carried;
        ContraptionMatrices self = (ContraptionMatrices) (Object) this;
        class_4587 pose = self.getModelViewProjection();
        class_4597.class_4598 buffers = minecraft.method_22940().method_23000();
        // The partial-tick value is read once per setup and shared by every carried overlay.
        float partialTicks = minecraft.method_60646().method_60637(false);
        for (Map.Entry<class_2338, AssembledCell> entry : carried.offgrid$getCarriedCells().entrySet()) {
            class_2338 local = entry.getKey();
            class_3499.class_3501 info = contraption.getBlocks().get(local);
            class_2680 host = info == null ? class_2246.field_10124.method_9564() : info.comp_1342();
            // Light comes from the cell centre moved by getWorld's matrix, so an overlay is lit by
            // where the contraption currently puts that cell, not by its local coordinates.
            int packedLight = offgrid$light(level, self.getWorld(), local);
            pose.method_22903();
            pose.method_46416(local.method_10263(), local.method_10264(), local.method_10260());
            for (AssembledCell.AssembledOverlay overlay : entry.getValue().overlays())
                 AssembledOverlayRender.render(level, local, host, overlay, carried.offgrid$getCarriedBlockEntities(), pose, buffers, packedLight, partialTicks);
            pose.method_22909();
        }
    }

    // brightness at the cell's centre, moved into world space by the contraption's world matrix
    @Unique
    private static int offgrid$light(class_1937 level, Matrix4f toWorld, class_2338 local) {
        // The point has w = 1, so the matrix's translation applies; local (2,0,-1) becomes
        // (2.5,0.5,-0.5) before the world matrix is applied.
        Vector4f world = new Vector4f(local.method_10263() + 0.5F, local.method_10264() + 0.5F, local.method_10260() + 0.5F, 1.0F).mul(toWorld);
        // The transformed point is turned back into a block position for the light lookup.
        return class_761.method_23794(level, class_2338.method_49637(world.x(), world.y(), world.z()));
    }
}
