/*
 * Feeds offgrid cell light into lighting: emission raises a position's light value to that of the
 * cell there, and withSources adds every lit cell of a level chunk to a list of light sources.
 * Both leave the input unchanged when there is no offgrid data.
 */
package dev.zalvenex.offgrid.compat.light;

import dev.zalvenex.offgrid.platform.Services;
import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.OffgridChunk;
import dev.zalvenex.offgrid.world.OffgridIndex;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.List;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_2818;

import org.jetbrains.annotations.Nullable;

public final class OverlayLight {

	private OverlayLight() {}

	public static int emission(@Nullable final class_1922 level, final int x, final int y, final int z, final int original) {
		// Fifteen or more cannot be raised further, so the index lookup is skipped.
		if (original >= 15) {
			return original;
		}
		final OffgridIndex index = OffgridIndex.of(level);
		if (index == null || index.isEmpty()) {
			return original;
		}
		final Cell cell = index.getCell(x, y, z);
		// Takes the larger of the two, so original 3 with cell light 10 gives 10, and a dimmer
		// cell never lowers the value.
		return cell == null ? original : Math.max(original, cell.light());
	}

	public static int emission(@Nullable final class_1922 level, final class_2338 pos, final int original) {
		return emission(level, pos.method_10263(), pos.method_10264(), pos.method_10260(), original);
	}

	/**
	 * Adds to the given list in place and returns that same list. Chunks that are not level
	 * chunks, or that have no offgrid data, add nothing.
	 */
	public static List<class_2338> withSources(final List<class_2338> sources, final class_2791 chunk) {
		if (!(chunk instanceof final class_2818 levelChunk)) {
			return sources;
		}
		final OffgridChunk data = Services.PLATFORM.getChunkData(levelChunk);
		if (data == null) {
			return sources;
		}
		for (final Long2ObjectMap.Entry<Cell> entry : data.getCells().long2ObjectEntrySet()) {
			if (entry.getValue().light() > 0) {
				// Cell keys are packed block positions, which are unpacked into the position
				// added.
				sources.add(class_2338.method_10092(entry.getLongKey()));
			}
		}
		return sources;
	}
}
