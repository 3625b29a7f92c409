/*
 * Performs a use on an overlay from the client. It predicts the use locally inside the overlay's
 * context, sends the same hit to the server tagged with a prediction sequence, and then focuses
 * the overlay. Returns PASS when no overlay with the hit id exists at the host.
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

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.core.BlockPos;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;
import net.minecraft.client.player.LocalPlayer;

public final class ClientInteractions {
	private ClientInteractions() {
	}

	public static InteractionResult use(MultiPlayerGameMode gameMode, LocalPlayer localPlayer, InteractionHand hand, OverlayHitResult hit) {
		ClientLevel level = (ClientLevel) localPlayer.level();
		BlockPos host = hit.getBlockPos();
		Overlay overlay = Cells.find(level, host, hit.getOverlayId());
		if (overlay == null) {
			return InteractionResult.PASS;
		}

		var accessor = (MultiPlayerGameModeAccessor) gameMode;
		accessor.offgrid$ensureHasSentCarriedItem();
		// try-with-resources closes the prediction handle even if the use throws, and the sequence
		// taken here is sent with the packet so the server's reply can be matched to this
		// prediction.
		try (BlockStatePredictionHandler prediction = ((ClientLevelAccessor) level).offgrid$getBlockStatePredictionHandler().startPredicting()) {
			int sequence = prediction.currentSequence();
			InteractionResult result = OverlayContext.call(level, host, overlay, () -> accessor.offgrid$performUseItemOn(localPlayer, hand, hit));
			// Sent after the local use, carrying the overlay id, hand, hit and sequence.
			OffgridNetwork.sendToServer(OffgridNetwork.USE, new UseOverlay(overlay.getId(), hand, hit, sequence));
			OverlayFocus.focus(level, localPlayer, host, overlay);
			return result;
		}
	}
}
