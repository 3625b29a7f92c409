/*
 * Performs a use on an overlay from the client. It predicts the use locally inside the overlay's
 * context, sends the same hit to the server tagged with a prediction sequence, and then focuses
 * the overlay. Returns field_5811 when no overlay with the hit id exists at the host.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.mixin.client.ClientLevelAccessor;
import dev.zalvenex.offgrid.mixin.client.MultiPlayerGameModeAccessor;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.UseOverlay;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayFocus;
import dev.zalvenex.offgrid.world.OverlayHitResult;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_7202;
import net.minecraft.class_746;

public final class ClientInteractions {
	private ClientInteractions() {
	}

	public static class_1269 use(class_636 gameMode, class_746 localPlayer, class_1268 hand, OverlayHitResult hit) {
		class_638 level = (class_638) localPlayer.method_37908();
		class_2338 host = hit.method_17777();
		Overlay overlay = Cells.find(level, host, hit.getOverlayId());
		if (overlay == null) {
			return class_1269.field_5811;
		}

		var accessor = (MultiPlayerGameModeAccessor) gameMode;
		accessor.offgrid$ensureHasSentCarriedItem();
		// try-with-resources closes the prediction handle even if the use throws, and the sequence
		// taken here is sent with the packet so the server's reply can be matched to this
		// prediction.
		try (class_7202 prediction = ((ClientLevelAccessor) level).offgrid$getBlockStatePredictionHandler().method_41937()) {
			int sequence = prediction.method_41942();
			class_1269 result = OverlayContext.call(level, host, overlay, () -> accessor.offgrid$performUseItemOn(localPlayer, hand, hit));
			// Sent after the local use, carrying the overlay id, hand, hit and sequence.
			OffgridNetwork.sendToServer(OffgridNetwork.USE, new UseOverlay(overlay.getId(), hand, hit, sequence));
			OverlayFocus.focus(level, localPlayer, host, overlay);
			return result;
		}
	}
}
