/*
 * Thin wrappers over the player's own block-reach queries: one reads the reach distance, the other
 * tests a position against it with an extra margin.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1657;
import net.minecraft.class_2338;

/**
 * Player-block interaction reach.
 */
public final class Players {
	private Players() {}

	/**
	 * The player's block-interaction reach.
	 */
	public static double reach(class_1657 player) {
		return player.method_55754();
	}

	/**
	 * Whether the position is within the player's block reach extended by {@code buffer}.
	 */
	public static boolean canReach(class_1657 player, class_2338 pos, double buffer) {
		return player.method_56093(pos, buffer);
	}
}
