/*
 * Thin wrappers over the player's own block-reach queries: one reads the reach distance, the other
 * tests a position against it with an extra margin.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.core.BlockPos;

/**
 * Player-block interaction reach.
 */
public final class Players {
	private Players() {}

	/**
	 * The player's block-interaction reach.
	 */
	public static double reach(Player player) {
		return player.blockInteractionRange();
	}

	/**
	 * Whether the position is within the player's block reach extended by {@code buffer}.
	 */
	public static boolean canReach(Player player, BlockPos pos, double buffer) {
		return player.canInteractWithBlock(pos, buffer);
	}
}
