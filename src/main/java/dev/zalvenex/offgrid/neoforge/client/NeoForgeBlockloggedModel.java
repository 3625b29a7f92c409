/*
 * Wraps a baked model so that the quad list from either getQuads overload is first handed,
 * together with the boxes given at construction, to QuadClipper.clip, whose result is returned;
 * every other call is delegated to the wrapped model by BakedModelWrapper.
 */
package dev.zalvenex.offgrid.neoforge.client;

import dev.zalvenex.offgrid.client.QuadClipper;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class NeoForgeBlockloggedModel extends BakedModelWrapper<BakedModel> {
    /**
     * Boxes passed to QuadClipper.clip on every getQuads call; the list is kept as given, not
     * copied.
     */
    private final List<AABB> open;

    public NeoForgeBlockloggedModel(BakedModel model, List<AABB> open) {
        super(model);
        this.open = open;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        return QuadClipper.clip(super.getQuads(state, side, random), this.open);
    }

    /**
     * Both overloads are overridden so that callers using the ModelData and RenderType path get
     * the same clipping as the plain one.
     */
    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random, ModelData data, @Nullable RenderType render) {
        return QuadClipper.clip(super.getQuads(state, side, random, data, render), this.open);
    }
}
