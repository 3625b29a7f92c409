package dev.zalvenex.offgrid.neoforge.compat.polytone;

import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.OffgridChunk;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Overlay;

import net.mehvahdjukaar.polytone.api.VoxelVolumeApi;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * PolyTone hooks that let light-emitting OffGrid overlays take part in PolyTone's voxel volume.
 */
public final class PolytoneOverlayLights {

private PolytoneOverlayLights() {}

/** Marks {@code pos} dirty in PolyTone's voxel volume. */
public static void markDirty(BlockPos pos) {
	VoxelVolumeApi.markDirty(pos);
}

/** Whether the section holds any offgrid cells. */
public static boolean hasCells(BlockGetter level, SectionPos section) {
	OffgridIndex index = OffgridIndex.of(level);
	// Without an index, or with an empty one, no section has cells.
	if (index == null || index.isEmpty()) return false;
	// The chunk is keyed by the section's x and z. section.y then selects the vertical section.
	OffgridChunk chunk = index.getChunk(ChunkPos.asLong(section.x(), section.z()));
	return chunk != null && chunk.hasCellsInSection(section.y());
}

/** The brightest-emitting state among the cell's overlays, else {@code stacked}. */
public static BlockState brightest(BlockGetter level, int x, int y, int z, BlockState stacked) {
	OffgridIndex index = OffgridIndex.of(level);
	if (index == null || index.isEmpty()) return stacked;
	Cell cell = index.getCell(x, y, z);
	if (cell == null || !cell.hasOverlays()) return stacked;
	// An overlay replaces the current pick only when strictly brighter. With stacked at 0 and two
	// overlays at 15, the first overlay wins.
	BlockState brightest = stacked;
	for (Overlay overlay : cell.overlays()) {
		BlockState layer = overlay.getState();
		if (layer.getLightEmission() > brightest.getLightEmission()) brightest = layer;
	}
	return brightest;
}
}
