/*
 * Wraps a model so that every quad list it returns is passed through QuadClipper.clip with the
 * open boxes. Every other property is delegated to the wrapped model unchanged. The box list is
 * kept by reference and read again on each quad request.
 */
package dev.zalvenex.offgrid.client;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.util.RandomSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;

import org.jetbrains.annotations.Nullable;

public final class BlockloggedBakedModel implements BakedModel {
	private final BakedModel model;
	/**
	 * Boxes handed to QuadClipper.clip alongside each quad list.
	 */
	private final List<AABB> open;

	public BlockloggedBakedModel(BakedModel model, List<AABB> open) {
		this.model = model;
		this.open = open;
	}

	/**
	 * Clipping runs on every request, for each face direction and for the null-direction list, and
	 * no result is cached here.
	 */
	@Override
	public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction direction, RandomSource random) {
		return QuadClipper.clip(this.model.getQuads(state, direction, random), this.open);
	}

	@Override
	public boolean useAmbientOcclusion() {
		return this.model.useAmbientOcclusion();
	}

	@Override
	public boolean isGui3d() {
		return this.model.isGui3d();
	}

	@Override
	public boolean usesBlockLight() {
		return this.model.usesBlockLight();
	}

	@Override
	public boolean isCustomRenderer() {
		return this.model.isCustomRenderer();
	}

	@Override
	public TextureAtlasSprite getParticleIcon() {
		return this.model.getParticleIcon();
	}

	@Override
	public ItemTransforms getTransforms() {
		return this.model.getTransforms();
	}

	@Override
	public ItemOverrides getOverrides() {
		return this.model.getOverrides();
	}
}
