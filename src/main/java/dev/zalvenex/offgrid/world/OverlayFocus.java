/*
 * Lets a player's chosen overlay with a block entity stand in for its host position. Focuses live
 * in the level's OffgridIndex as a map from packed host position to player id and overlay id.
 * Every change builds a new map and hands it to setFocuses instead of editing the current map.
 * tick drops entries whose player, overlay, live entity or reach has gone, and blockEntityAt
 * resolves a focus only while no frame is active.
 */
package dev.zalvenex.offgrid.world;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks the overlay block entity each player has focused, so that its host position resolves to it.
 */
public final class OverlayFocus {
	/**
	 * Extra distance passed to Players.canReach when tick decides whether a focus may stay.
	 */
	private static final double REACH_BUFFER = 4.0;

	private OverlayFocus() {
	}

	/** Focuses an overlay BE, replacing whatever this player focused before. */
	public static void focus(Level level, Player player, BlockPos host, Overlay overlay) {
		OffgridIndex index = OffgridIndex.of(level);

		if (index == null) {
			return;
		}

		// Each player keeps at most one focus: the player's old entry is removed first, and a new
		// one is added only when hasBlockEntity holds for the state. The map is keyed by host, so a
		// second player focusing the same host replaces the first player's entry.
		var next = without(index, player.getUUID());

		if (overlay.getState().hasBlockEntity()) {
			next.put(host.asLong(), new Focus(player.getUUID(), overlay.getId()));
		}

		index.setFocuses(next);
	}

	/** Drops this player's focus. */
	public static void clear(Level level, Player player) {
		OffgridIndex index = OffgridIndex.of(level);

		if (index == null || index.getFocuses().isEmpty()) {
			return;
		}

		index.setFocuses(without(index, player.getUUID()));
	}

	/** The focused overlay BE at this host position, or null. */
	public static @Nullable BlockEntity blockEntityAt(Level level, BlockPos pos) {
		OffgridIndex index = OffgridIndex.of(level);

		if (index == null) {
			return null;
		}

		var focuses = index.getFocuses();

		if (focuses.isEmpty()) {
			return null;
		}

		Focus focus = focuses.get(pos.asLong());

		// Only resolved while no frame is active.
		if (focus == null || Scope.get(Scope.FRAME) != null) {
			return null;
		}

		// The overlay is looked up by id, and only an entity that already exists is returned;
		// materialize is never called here.
		Overlay overlay = Cells.find(level, pos, focus.overlayId());

		return overlay == null ? null : overlay.getBlockEntity();
	}

	public static boolean isFocused(Level level, BlockPos pos) {
		OffgridIndex index = OffgridIndex.of(level);

		return index != null && !index.getFocuses().isEmpty() && index.getFocuses().containsKey(pos.asLong());
	}

	/** Clears focuses whose player is gone, removed, or out of reach, or whose overlay lost its runtime BE. */
	public static void tick(Level level) {
		OffgridIndex index = OffgridIndex.of(level);

		if (index == null || index.getFocuses().isEmpty()) {
			return;
		}

		// The copy is made only at the first stale entry, so a tick with nothing to drop allocates
		// nothing and keeps the same map. Removals go into the copy while the original map is
		// iterated.
		Long2ObjectOpenHashMap<Focus> next = null;

		for (var entry : index.getFocuses().long2ObjectEntrySet()) {
			BlockPos host = BlockPos.of(entry.getLongKey());
			Focus focus = entry.getValue();
			Player player = level.getPlayerByUUID(focus.player());
			Overlay overlay = Cells.find(level, host, focus.overlayId());

			if (player != null && !player.isRemoved() && overlay != null && overlay.getBlockEntity() != null
				&& Players.canReach(player, host, REACH_BUFFER)) {
				continue;
			}

			if (next == null) {
				next = new Long2ObjectOpenHashMap<>(index.getFocuses());
			}

			next.remove(entry.getLongKey());
		}

		if (next != null) {
			index.setFocuses(next);
		}
	}

	private static Long2ObjectOpenHashMap<Focus> without(OffgridIndex index, UUID player) {
		var next = new Long2ObjectOpenHashMap<>(index.getFocuses());

		next.values().removeIf(focus -> focus.player().equals(player));
		return next;
	}

	/**
	 * The packed host position is the map key, so the record holds only the player and the overlay
	 * id.
	 */
	public record Focus(UUID player, int overlayId) {
	}
}
