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

import net.minecraft.world.level.BlockGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LightEngine;

import org.jetbrains.annotations.Nullable;

public final class OverlayLight {

	private OverlayLight() {}

	public static int emission(@Nullable final BlockGetter level, final int x, final int y, final int z, final int original) {
		// MAX_LEVEL or more cannot be raised further, so the index lookup is skipped.
		if (original >= LightEngine.MAX_LEVEL) {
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

	public static int emission(@Nullable final BlockGetter level, final BlockPos pos, final int original) {
		return emission(level, pos.getX(), pos.getY(), pos.getZ(), original);
	}

	/**
	 * Adds to the given list in place and returns that same list. Chunks that are not level
	 * chunks, or that have no offgrid data, add nothing.
	 */
	public static List<BlockPos> withSources(final List<BlockPos> sources, final ChunkAccess chunk) {
		if (!(chunk instanceof final LevelChunk levelChunk)) {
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
				sources.add(BlockPos.of(entry.getLongKey()));
			}
		}
		return sources;
	}
}
