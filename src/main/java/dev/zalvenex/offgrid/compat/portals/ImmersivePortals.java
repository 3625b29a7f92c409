/*
 * Wraps Immersive Portals so that the rest of the code can find which players see a chunk and send
 * packets to players in another level. The mod-presence check runs once and is cached.
 */
package dev.zalvenex.offgrid.compat.portals;

import dev.zalvenex.offgrid.compat.Integrations;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.SectionPos;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;
import qouteall.imm_ptl.core.network.PacketRedirection;

public final class ImmersivePortals {

	/**
	 * Null means not yet checked. After the first isLoaded call it holds the result for every
	 * later call.
	 */
	private static Boolean loaded;

	private ImmersivePortals() {}

	public static boolean isLoaded() {
		if (loaded == null) {
			loaded = Integrations.isLoaded("imm_ptl_core")
				|| Integrations.isLoaded("immersive_portals")
				|| Integrations.isLoaded("immersive_portals_core");
		}
		return loaded;
	}

	/** Every player viewing the chunk at {@code pos}, as tracked by Immersive Portals. */
	public static List<ServerPlayer> viewers(final ServerLevel level, final BlockPos pos) {
		// The block x and z are turned into chunk coordinates before the lookup, and the stream
		// becomes a list.
		return ImmPtlChunkTracking.getPlayersViewingChunk(level.dimension(), SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ())).toList();
	}

	/** Runs {@code send}, force-redirecting its packets when {@code player} is in a level other than {@code level}. */
	public static void sending(final ServerLevel level, final ServerPlayer player, final Runnable send) {
		// Sends directly when the mod is absent or the player is already in the level, so
		// redirection only happens across levels.
		if (isLoaded() && player.level() != level) {
			PacketRedirection.withForceRedirect(level, send);
		} else {
			send.run();
		}
	}
}
