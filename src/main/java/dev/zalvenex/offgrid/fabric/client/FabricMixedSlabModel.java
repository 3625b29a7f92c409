/*
 * Renders a mixed slab block as two separately drawn slab halves on the Fabric renderer. The
 * wrapped model's own quads are never emitted. Instead, the block entity supplies each half's
 * block state, and that half is drawn with its own baked model and its own render layer, with the
 * tint indices shifted for the second half. Each half is emitted inside MixedSlabs.viewingHalf,
 * which receives the half's state and its half entity.
 */
package dev.zalvenex.offgrid.fabric.client;

import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.model.ForwardingBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4696;
import net.minecraft.class_5819;

public final class FabricMixedSlabModel extends ForwardingBakedModel {
    public FabricMixedSlabModel(class_1087 wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public boolean isVanillaAdapter() { return false; }

    @Override
    public void emitBlockQuads(class_1920 view, class_2680 state, class_2338 pos, Supplier<class_5819> random, RenderContext context) {
        // Nothing is drawn until the block entity exists and reports itself complete, so an
        // incomplete slab renders no quads from this model.
        if (!(view.method_8321(pos) instanceof MixedSlabBlockEntity slab) || !slab.isComplete()) return;
        MixedSlabs.viewingHalf(view, pos, slab.getFirst(), slab.getHalfEntity(false), () -> emitHalf(view, slab.getFirst(), false, pos, random, context));
        MixedSlabs.viewingHalf(view, pos, slab.getSecond(), slab.getHalfEntity(true), () -> emitHalf(view, slab.getSecond(), true, pos, random, context));
    }

    // The second half's tint indices are shifted by 16 so the color provider can tell the halves apart
    private static void emitHalf(class_1920 view, class_2680 half, boolean second, class_2338 pos, Supplier<class_5819> random, RenderContext context) {
        Renderer renderer = RendererAccess.INSTANCE.getRenderer();
        // The blend mode comes from the half's own render layer, so a translucent half and an
        // opaque half in the same block each keep their own blending.
        RenderMaterial material = renderer.materialFinder()
                .blendMode(BlendMode.fromRenderLayer(class_4696.method_23679(half)))
                .find();

        class_1087 model = class_310.method_1551().method_1541().method_3349(half);
        context.pushTransform(quad -> {
            quad.material(material);
            // Untinted quads have a negative index and are left unchanged. For example, tint index
            // 0 on the second half becomes 16.
            if (second && quad.colorIndex() >= 0) quad.colorIndex(quad.colorIndex() + 16);
            return true;
        });
        model.emitBlockQuads(view, half, pos, random, context);
        // Popping the transform is required so that the next half and any later models are not
        // given this half's material or tint shift.
        context.popTransform();
    }
}
