/*
 * Draws a mixed slab as two other block states rendered together. getModelData, which has the
 * level, starts from the slab block entity's own model data and adds each half's model data,
 * computed by that half's own model, under FIRST_DATA and SECOND_DATA. getQuads, getRenderTypes
 * and getParticleIcon later read the half states from the FIRST and SECOND keys plus that per-half
 * data. They then delegate to each half's model from the block renderer. Tinted quads of the
 * second half get a shifted tint index, and the fallback model supplies particle icons when no
 * half is known.
 */
package dev.zalvenex.offgrid.neoforge.client;

import dev.zalvenex.offgrid.client.MixedSlabColors;
import dev.zalvenex.offgrid.neoforge.NeoForgeMixedSlabBlockEntity;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NeoForgeMixedSlabModel implements IDynamicBakedModel {
    /**
     * Model originally baked for the slab state, used only for particle icons.
     */
    private final BakedModel fallback;

    public NeoForgeMixedSlabModel(BakedModel fallback) {
        this.fallback = fallback;
    }

    /**
     * Resolves a half's model through the client block renderer on every call rather than caching
     * it.
     */
    private BakedModel modelOf(BlockState state) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
    }

    @Override
    public @NotNull ModelData getModelData(@NotNull BlockAndTintGetter level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull ModelData modelData) {
        BlockEntity entity = level.getBlockEntity(pos);
        // Without a mixed slab block entity that reports itself complete, the incoming data is
        // passed through untouched.
        if (!(entity instanceof MixedSlabBlockEntity slab) || !slab.isComplete()) {
            return modelData;
        }
        return slab.getModelData().derive()
                .with(NeoForgeMixedSlabBlockEntity.FIRST_DATA, halfData(level, pos, slab, false))
                .with(NeoForgeMixedSlabBlockEntity.SECOND_DATA, halfData(level, pos, slab, true))
                .build();
    }

    /**
     * Asks a half's own model for its model data at the slab position. The call runs inside
     * MixedSlabs.viewingHalf, and the AtomicReference carries the result out of the lambda. It
     * stays EMPTY if the callback is not run, and EMPTY is also used when the half state or its
     * block entity is missing.
     */
    private ModelData halfData(BlockAndTintGetter level, BlockPos pos, MixedSlabBlockEntity slab, boolean second) {
        BlockState half = slab.getHalf(second);
        BlockEntity halfEntity = slab.getHalfEntity(second);
        if (half == null || halfEntity == null) {
            return ModelData.EMPTY;
        }
        AtomicReference<ModelData> data = new AtomicReference<>(ModelData.EMPTY);
        MixedSlabs.viewingHalf(level, pos, half, halfEntity, () ->
                data.set(modelOf(half).getModelData(level, pos, half, halfEntity.getModelData())));
        return data.get();
    }

    /**
     * Reads the per-half data stored by getModelData, substituting EMPTY so half models never
     * receive null.
     */
    private ModelData halfData(ModelData data, boolean second) {
        ModelData half = data.get(second ? NeoForgeMixedSlabBlockEntity.SECOND_DATA : NeoForgeMixedSlabBlockEntity.FIRST_DATA);
        return half == null ? ModelData.EMPTY : half;
    }

    @Override
    public @NotNull List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, @NotNull RandomSource random, @NotNull ModelData extraData, @Nullable RenderType renderType) {
        BlockState first = extraData.get(NeoForgeMixedSlabBlockEntity.FIRST);
        BlockState second = extraData.get(NeoForgeMixedSlabBlockEntity.SECOND);
        // Both half states are needed. With either missing, nothing is drawn for any side or
        // layer.
        if (first == null || second == null) {
            return List.of();
        }
        List<BakedQuad> quads = new ArrayList<>();
        addHalf(quads, first, false, side, random, halfData(extraData, false), renderType);
        addHalf(quads, second, true, side, random, halfData(extraData, true), renderType);
        return quads;
    }

    private void addHalf(List<BakedQuad> quads, BlockState half, boolean second, @Nullable Direction side, RandomSource random, ModelData data, @Nullable RenderType renderType) {
        BakedModel model = modelOf(half);
        // When the chunk renderer asks for a single render type, a half whose model does not use
        // that type adds nothing, so each half only lands in its own layers. A null type takes
        // every quad.
        if (renderType != null && !model.getRenderTypes(half, random, data).contains(renderType)) {
            return;
        }
        // First-half quads and untinted quads are added as they are. A tinted second-half quad is
        // rebuilt with the same vertices, face, sprite, shading and ambient occlusion, only its
        // tint index raised, e.g. index 0 becomes 0 + SECOND_TINT_OFFSET.
        for (BakedQuad quad : model.getQuads(half, side, random, data, renderType)) {
            // Tinted quads of the second half use tint indices shifted by SECOND_TINT_OFFSET
            quads.add(second && quad.isTinted()
                    ? new BakedQuad(quad.getVertices(), quad.getTintIndex() + MixedSlabColors.SECOND_TINT_OFFSET, quad.getDirection(), quad.getSprite(), quad.isShade(), quad.hasAmbientOcclusion())
                    : quad);
        }
    }

    @Override
    public @NotNull ChunkRenderTypeSet getRenderTypes(@NotNull BlockState state, @NotNull RandomSource random, @NotNull ModelData data) {
        BlockState first = data.get(NeoForgeMixedSlabBlockEntity.FIRST);
        BlockState second = data.get(NeoForgeMixedSlabBlockEntity.SECOND);
        // Without known halves all types are reported, and getQuads then returns empty lists for
        // each.
        if (first == null || second == null) {
            return ChunkRenderTypeSet.all();
        }
        // The union lets both halves be asked for quads in every layer either of them uses.
        return ChunkRenderTypeSet.union(
                modelOf(first).getRenderTypes(first, random, halfData(data, false)),
                modelOf(second).getRenderTypes(second, random, halfData(data, true)));
    }

    @Override
    public @NotNull TextureAtlasSprite getParticleIcon(@NotNull ModelData data) {
        BlockState second = data.get(NeoForgeMixedSlabBlockEntity.SECOND);
        // With a known second half, its model and data choose the particle sprite; otherwise the
        // fallback's sprite is used.
        return second == null ? this.fallback.getParticleIcon() : modelOf(second).getParticleIcon(halfData(data, true));
    }

    /**
     * Fixed flags for every state; per-half lighting and shading come from the quads themselves.
     */
    @Override public boolean useAmbientOcclusion() { return true; }
    @Override public boolean isGui3d() { return true; }
    @Override public boolean usesBlockLight() { return true; }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public @NotNull TextureAtlasSprite getParticleIcon() { return this.fallback.getParticleIcon(); }
    @Override public @NotNull ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }
}
