// Stand-in for Fabric API's WorldRenderContext: what a world render callback may draw with.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;

import org.jetbrains.annotations.Nullable;

public interface WorldRenderContext {
    @Nullable
    PoseStack matrixStack();

    @Nullable
    MultiBufferSource consumers();

    Camera camera();

    @Nullable
    Frustum frustum();

    DeltaTracker tickCounter();
}
