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

import net.minecraft.class_1087;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4696;
import net.minecraft.class_776;
import net.minecraft.class_827;

import org.jetbrains.annotations.Nullable;

public final class AssembledOverlayRender {
	private AssembledOverlayRender() {
	}

	public static void render(class_1937 level, class_2338 pos, class_2680 host, AssembledCell.AssembledOverlay overlay, Map<AssembledCell.AssembledOverlay, class_2586> blockEntities, class_4587 pose, class_4597 buffers, int light, float partialTicks) {
		// A null result from the factory records no mapping, so overlays without a block entity
		// retry creation on every call.
		var blockEntity = blockEntities.computeIfAbsent(overlay, layer -> createBlockEntity(level, pos, layer.state(), layer.tag()));
		render(host, overlay.state(), overlay.offset(), blockEntity, pose, buffers, light, partialTicks);
	}

	public static void render(class_2680 host, class_2680 state, class_243 offset, @Nullable class_2586 blockEntity, class_4587 pose, class_4597 buffers, int light, float partialTicks) {
		var minecraft = class_310.method_1551();
		// Pushing before the translate and popping at the end applies the offset to both the model
		// and the block entity without leaking into the caller's later draws.
		pose.method_22903();
		pose.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
		renderModel(minecraft.method_1541(), host, state, offset, pose, buffers, light);
		// If there is no block entity, or no renderer is registered for it, only the model is
		// drawn.
		class_827<class_2586> renderer = blockEntity == null ? null : minecraft.method_31975().method_3550(blockEntity);
		if (renderer != null) {
			renderer.method_3569(blockEntity, partialTicks, pose, buffers, light, class_4608.field_21444);
		}
		pose.method_22909();
	}

	private static void renderModel(class_776 dispatcher, class_2680 host, class_2680 state, class_243 offset, class_4587 pose, class_4597 buffers, int light) {
		// This method draws nothing for states whose method_26217 is not field_11458.
		if (state.method_26217() != class_2464.field_11458) {
			return;
		}

		class_1087 model = dispatcher.method_3349(state);
		// A non-null cut means the overlay is blocklogged into the host at this offset, and the
		// wrapper clips every quad list against cut.open().
		var cut = Blocklogging.of(state, host, offset);
		if (cut != null) {
			model = new BlockloggedBakedModel(model, cut.open());
		}
		// The tint is queried with no level or position and tint index 0, then split from
		// 0xRRGGBB. For example, 0x80FF00 gives red 128/255≈0.502, green 1.0 and blue 0.0.
		int color = class_310.method_1551().method_1505().method_1697(state, null, null, 0);
		float red = (float) (color >> 16 & 0xFF) / 255.0F;
		float green = (float) (color >> 8 & 0xFF) / 255.0F;
		float blue = (float) (color & 0xFF) / 255.0F;
		dispatcher.method_3350().method_3367(pose.method_23760(), buffers.getBuffer(class_4696.method_23683(state, false)), state, model, red, green, blue, light, class_4608.field_21444);
	}

	@Nullable
	public static class_2586 createBlockEntity(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_2487 tag) {
		// Returns null unless the state reports a block entity and its block can create one.
		if (!state.method_31709() || !(state.method_26204() instanceof class_2343 block)) {
			return null;
		}

		// With no saved tag a fresh entity is created; with a tag it is loaded from that tag using
		// the level's registry access.
		class_2586 blockEntity = tag == null ? block.method_10123(pos, state) : class_2586.method_11005(pos, state, tag, level.method_30349());
		if (blockEntity != null) {
			// Attaches the level only when creation succeeded, since loading from a tag can yield
			// null.
			blockEntity.method_31662(level);
		}
		return blockEntity;
	}
}
