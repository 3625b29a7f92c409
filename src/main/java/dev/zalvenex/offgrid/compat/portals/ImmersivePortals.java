/*
 * Wraps Immersive Portals so that the rest of the code can find which players see a chunk and send
 * packets to players in another level. The mod-presence check runs once and is cached.
 */
package dev.zalvenex.offgrid.compat.portals;

import dev.zalvenex.offgrid.compat.Integrations;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4076;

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
	public static List<class_3222> viewers(final class_3218 level, final class_2338 pos) {
		// The block x and z are turned into chunk coordinates before the lookup, and the stream
		// becomes a list.
		return ImmPtlChunkTracking.getPlayersViewingChunk(level.method_27983(), class_4076.method_18675(pos.method_10263()), class_4076.method_18675(pos.method_10260())).toList();
	}

	/** Runs {@code send}, force-redirecting its packets when {@code player} is in a level other than {@code level}. */
	public static void sending(final class_3218 level, final class_3222 player, final Runnable send) {
		// Sends directly when the mod is absent or the player is already in the level, so
		// redirection only happens across levels.
		if (isLoaded() && player.method_37908() != level) {
			PacketRedirection.withForceRedirect(level, send);
		} else {
			send.run();
		}
	}
}
