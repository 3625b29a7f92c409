/*
 * Draws one overlay state at a sub-block offset within a host position. It draws the state's
 * model, clipped when the overlay is blocklogged into the host, and then its block entity renderer
 * if one exists. Display block entities are created lazily and cached per overlay in a map the
 * caller owns, so each overlay keeps one instance across frames.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.world.AssembledCell;
import dev.zalvenex.offgrid.world.Blocklogging;

import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

import org.jetbrains.annotations.Nullable;

public final class AssembledOverlayRender {
	private AssembledOverlayRender() {
	}

	public static void render(Level level, BlockPos pos, BlockState host, AssembledCell.AssembledOverlay overlay, Map<AssembledCell.AssembledOverlay, BlockEntity> blockEntities, PoseStack pose, MultiBufferSource buffers, int light, float partialTicks) {
		// A null result from the factory records no mapping, so overlays without a block entity
		// retry creation on every call.
		var blockEntity = blockEntities.computeIfAbsent(overlay, layer -> createBlockEntity(level, pos, layer.state(), layer.tag()));
		render(host, overlay.state(), overlay.offset(), blockEntity, pose, buffers, light, partialTicks);
	}

	public static void render(BlockState host, BlockState state, Vec3 offset, @Nullable BlockEntity blockEntity, PoseStack pose, MultiBufferSource buffers, int light, float partialTicks) {
		var minecraft = Minecraft.getInstance();
		// Pushing before the translate and popping at the end applies the offset to both the model
		// and the block entity without leaking into the caller's later draws.
		pose.pushPose();
		pose.translate(offset.x, offset.y, offset.z);
		renderModel(minecraft.getBlockRenderer(), host, state, offset, pose, buffers, light);
		// If there is no block entity, or no renderer is registered for it, only the model is
		// drawn.
		BlockEntityRenderer<BlockEntity> renderer = blockEntity == null ? null : minecraft.getBlockEntityRenderDispatcher().getRenderer(blockEntity);
		if (renderer != null) {
			renderer.render(blockEntity, partialTicks, pose, buffers, light, OverlayTexture.NO_OVERLAY);
		}
		pose.popPose();
	}

	private static void renderModel(BlockRenderDispatcher dispatcher, BlockState host, BlockState state, Vec3 offset, PoseStack pose, MultiBufferSource buffers, int light) {
		// This method draws nothing for states whose getRenderShape is not MODEL.
		if (state.getRenderShape() != RenderShape.MODEL) {
			return;
		}

		BakedModel model = dispatcher.getBlockModel(state);
		// A non-null cut means the overlay is blocklogged into the host at this offset, and the
		// wrapper clips every quad list against cut.open().
		var cut = Blocklogging.of(state, host, offset);
		if (cut != null) {
			model = new BlockloggedBakedModel(model, cut.open());
		}
		// The tint is queried with no level or position and tint index 0, then split from
		// 0xRRGGBB. For example, 0x80FF00 gives red 128/255≈0.502, green 1.0 and blue 0.0.
		int color = Minecraft.getInstance().getBlockColors().getColor(state, null, null, 0);
		float red = (color >> 16 & 0xFF) / 255.0F;
		float green = (color >> 8 & 0xFF) / 255.0F;
		float blue = (color & 0xFF) / 255.0F;
		dispatcher.getModelRenderer().renderModel(pose.last(), buffers.getBuffer(ItemBlockRenderTypes.getRenderType(state, false)), state, model, red, green, blue, light, OverlayTexture.NO_OVERLAY);
	}

	@Nullable
	public static BlockEntity createBlockEntity(Level level, BlockPos pos, BlockState state, @Nullable CompoundTag tag) {
		// Returns null unless the state reports a block entity and its block can create one.
		if (!state.hasBlockEntity() || !(state.getBlock() instanceof EntityBlock block)) {
			return null;
		}

		// With no saved tag a fresh entity is created; with a tag it is loaded from that tag using
		// the level's registry access.
		BlockEntity blockEntity = tag == null ? block.newBlockEntity(pos, state) : BlockEntity.loadStatic(pos, state, tag, level.registryAccess());
		if (blockEntity != null) {
			// Attaches the level only when creation succeeded, since loading from a tag can yield
			// null.
			blockEntity.setLevel(level);
		}
		return blockEntity;
	}
}
