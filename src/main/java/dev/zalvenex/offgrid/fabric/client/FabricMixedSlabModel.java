/*
 * Renders a mixed slab block as two separately drawn slab halves on the Fabric renderer. The
 * wrapped model's own quads are never emitted. Instead, the block entity supplies each half's
 * block state, and that half is drawn with its own baked model and its own render layer, with the
 * tint indices shifted for the second half. Each half is emitted inside MixedSlabs.viewingHalf,
 * which receives the half's state and its half entity.
 */
package dev.zalvenex.offgrid.fabric.client;

import dev.zalvenex.offgrid.client.MixedSlabColors;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.model.ForwardingBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.util.RandomSource;

public final class FabricMixedSlabModel extends ForwardingBakedModel {
    public FabricMixedSlabModel(BakedModel wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public boolean isVanillaAdapter() { return false; }

    @Override
    public void emitBlockQuads(BlockAndTintGetter view, BlockState state, BlockPos pos, Supplier<RandomSource> random, RenderContext context) {
        // Nothing is drawn until the block entity exists and reports itself complete, so an
        // incomplete slab renders no quads from this model.
        if (!(view.getBlockEntity(pos) instanceof MixedSlabBlockEntity slab) || !slab.isComplete()) return;
        MixedSlabs.viewingHalf(view, pos, slab.getFirst(), slab.getHalfEntity(false), () -> emitHalf(view, slab.getFirst(), false, pos, random, context));
        MixedSlabs.viewingHalf(view, pos, slab.getSecond(), slab.getHalfEntity(true), () -> emitHalf(view, slab.getSecond(), true, pos, random, context));
    }

    // The second half's tint indices are shifted by SECOND_TINT_OFFSET so the color provider can
    // tell the halves apart
    private static void emitHalf(BlockAndTintGetter view, BlockState half, boolean second, BlockPos pos, Supplier<RandomSource> random, RenderContext context) {
        Renderer renderer = RendererAccess.INSTANCE.getRenderer();
        // The blend mode comes from the half's own render layer, so a translucent half and an
        // opaque half in the same block each keep their own blending.
        RenderMaterial material = renderer.materialFinder()
                .blendMode(BlendMode.fromRenderLayer(ItemBlockRenderTypes.getChunkRenderType(half)))
                .find();

        BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(half);
        context.pushTransform(quad -> {
            quad.material(material);
            // Untinted quads have a negative index and are left unchanged. For example, tint index
            // 0 on the second half becomes SECOND_TINT_OFFSET.
            if (second && quad.colorIndex() >= 0) quad.colorIndex(quad.colorIndex() + MixedSlabColors.SECOND_TINT_OFFSET);
            return true;
        });
        model.emitBlockQuads(view, half, pos, random, context);
        // Popping the transform is required so that the next half and any later models are not
        // given this half's material or tint shift.
        context.popTransform();
    }
}
