package dev.zalvenex.offgrid.neoforge.client.compat.snowrealmagic;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zalvenex.offgrid.client.OverlayShaderTags;
import dev.zalvenex.offgrid.neoforge.client.NeoForgeBlockloggedModel;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.AddSectionGeometryEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

import snownee.snow.block.entity.RenderData;
import snownee.snow.client.ClientHooks;
import snownee.snow.client.RenderAPI;

/**
 * Snow Real Magic {@code snow}: renders the camouflage of a snow-covered block entity through Snow Real Magic's
 * render hook.
 *
 * <p>The {@code getRenderData()} accessor is looked up reflectively; when it can't be found, no block entity counts
 * as snow-covered.</p>
 */
public final class SnowRealMagicOverlayRender {

/**
 * Resolved once, when the class loads. A null handle makes every block entity read as not
 * snow-covered.
 */
private static final @Nullable MethodHandle RENDER_DATA = renderDataHandle();

private SnowRealMagicOverlayRender() {}

/** Snow Real Magic {@code snow}: whether {@code entity} carries Snow Real Magic's render data. */
public static boolean isSnowCovered(@Nullable BlockEntity entity) {
	return renderData(entity) instanceof RenderData;
}

/**
 * Snow Real Magic {@code snow}: renders the camouflaged block of {@code entity} into the section under offgrid's
 * overlay shader tags. The snow overlay part is skipped; other non-decoration parts are clipped to {@code mask} when
 * one is given.
 */
public static void render(BlockEntity entity, @Nullable List<AABB> mask, AddSectionGeometryEvent.SectionRenderingContext context, OverlayShaderTags tag, BlockState state, BlockPos pos, PoseStack pose, boolean checkSides, RandomSource random, long seed, int overlay) {
	// Entities without render data draw nothing here.
	if (!(renderData(entity) instanceof RenderData data)) return;
	BlockAndTintGetter region = context.getRegion();
	ModelBlockRenderer renderer = Minecraft.getInstance().getBlockRenderer().getModelRenderer();
	ClientHooks.renderHook(state, data.camo(), data.options(), null, new RenderAPI() {
		@Override
		public boolean render(BlockState camo, BakedModel baked, double height, ModelPart part) {
			// The snow overlay part is never drawn here and is reported as not rendered.
			if (part == ModelPart.SNOW_OVERLAY) return false;
			// The pose is lifted by height below, so mask boxes are shifted down by the same
			// amount to stay in block space. For example, height 0.125 moves a 0..1 box to
			// -0.125..0.875. Decoration parts are never clipped.
			BakedModel model = mask != null && part != ModelPart.DECORATION ? new NeoForgeBlockloggedModel(baked, mask.stream().map(a -> a.move(0, -height, 0)).toList()) : baked;
			// Reseeding before choosing layers gives each part the same random sequence that
			// tesselation is seeded with.
			random.setSeed(seed);
			// Decoration always goes to cutoutMipped. Other parts use the layers the unclipped
			// model reports.
			for (RenderType layer : part == ModelPart.DECORATION ? List.of(RenderType.cutoutMipped()) : baked.getRenderTypes(camo, random, ModelData.EMPTY)) {
				// The push/pop pair keeps the height lift from leaking into the next layer or the
				// caller's pose.
				pose.pushPose();
				pose.translate(0, height, 0);
				renderer.tesselateBlock(region, model, camo, pos, pose, tag.tag(context.getOrCreateChunkBuffer(layer)), checkSides, random, seed, overlay, ModelData.EMPTY, layer);
				pose.popPose();
			}
			return true;
		}

		@Override
		public BlockAndTintGetter level() {
			return region;
		}

		@Override
		public BlockPos pos() {
			return pos;
		}
	});
}

private static @Nullable Object renderData(@Nullable BlockEntity entity) {
	if (entity != null && RENDER_DATA != null) {
		try {
			// Any throwable from the call is swallowed and read as no render data.
			return RENDER_DATA.invoke(entity);
		} catch (Throwable ignored) {
		}
	}
	return null;
}

private static @Nullable MethodHandle renderDataHandle() {
	try {
		// publicLookup finds only a public getRenderData() on BlockEntity that returns Object.
		return MethodHandles.publicLookup().findVirtual(BlockEntity.class, "getRenderData", MethodType.methodType(Object.class));
	} catch (ReflectiveOperationException e) {
		return null;
	}
}
}
