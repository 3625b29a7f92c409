/*
 * Applies server cell packets to the client level: whole-chunk snapshots, single-cell updates,
 * block events aimed at an overlay, and moving cells. Rebuilding reuses an existing Overlay object
 * when its id, block and offset still match, so its block entity survives, and discards the block
 * entities of overlays that were dropped. After a chunk's cells are replaced, the index is told
 * and each cell is marked for re-render, with a light check where the cell's light changed.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.network.CellData;
import dev.zalvenex.offgrid.network.CellSync;
import dev.zalvenex.offgrid.network.ChunkSync;
import dev.zalvenex.offgrid.network.MovingCell;
import dev.zalvenex.offgrid.network.OverlayData;
import dev.zalvenex.offgrid.network.OverlayEvent;
import dev.zalvenex.offgrid.platform.Services;
import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.jetbrains.annotations.Nullable;

public final class ClientCells {
	private static final List<Consumer<BlockPos>> DIRTY_LISTENERS = new CopyOnWriteArrayList<>();

	private ClientCells() {
	}

	public static void addDirtyListener(Consumer<BlockPos> listener) {
		// The listener is told of every position markDirty marks in the shown level.
		DIRTY_LISTENERS.add(listener);
	}

	public static void markDirty(Level level, BlockPos pos) {
		var minecraft = Minecraft.getInstance();
		// Only the level currently shown has a renderer to update, so other levels are ignored.
		if (level != minecraft.level) {
			return;
		}

		// Marks the 3x3x3 box around pos. For example, pos (10,64,-3) covers x 9..11, y 63..65 and
		// z -4..-2.
		minecraft.levelRenderer.setBlocksDirty(pos.getX() - 1, pos.getY() - 1, pos.getZ() - 1, pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
		for (Consumer<BlockPos> listener : DIRTY_LISTENERS) {
			listener.accept(pos);
		}
	}

	public static void applyChunk(ChunkSync packet) {
		var level = Minecraft.getInstance().level;
		if (level == null) {
			return;
		}

		long key = packet.chunk();
		// The key packs chunk x and z into one long; if that chunk is not loaded the packet is
		// dropped.
		LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(key), ChunkPos.getZ(key));
		if (chunk == null) {
			return;
		}

		var data = Services.PLATFORM.getOrCreateChunkData(chunk);
		Long2ObjectMap<Cell> previous = data.getCells();
		var cells = new Long2ObjectOpenHashMap<Cell>(packet.cells().size());
		for (CellData cell : packet.cells()) {
			// Each incoming cell is matched with the previous cell at the same packed position, so
			// its overlays can be reused.
			cells.put(cell.pos(), rebuild(level, cell, previous.get(cell.pos())));
		}

		// Cells missing from the snapshot lose all their block entities; kept is passed as null so
		// none are spared.
		for (Long2ObjectMap.Entry<Cell> entry : previous.long2ObjectEntrySet()) {
			if (!cells.containsKey(entry.getLongKey())) {
				discard(entry.getValue(), null);
			}
		}

		// The map is replaced before the refresh loop, so re-rendering and light checks see the
		// new cells.
		data.replaceAll(cells);
		OffgridIndex index = OffgridIndex.of(level);
		if (index != null) {
			index.track(key, data);
		}

		// previous still holds the old cells here, which lets refresh compare light before and
		// after.
		for (long pos : cells.keySet()) {
			refresh(level, BlockPos.of(pos), previous.get(pos), cells.get(pos));
		}
	}

	public static void applyCell(CellSync packet) {
		var level = Minecraft.getInstance().level;
		if (level == null) {
			return;
		}

		var pos = BlockPos.of(packet.cell().pos());
		Cell previous = Cells.get(level, pos);
		if (previous != null) {
			// Broken ids are looked up in the previous cell before rebuilding, because rebuild may
			// drop those overlays; destroy effects play only for ids still found.
			for (int id : packet.broken()) {
				Overlay broken = previous.find(id);
				if (broken != null) {
					OverlayEffects.destroy(level, pos, broken);
				}
			}
		}

		var rebuilt = rebuild(level, packet.cell(), previous);
		// The rebuilt cell is computed beforehand, and the update function ignores its argument.
		Cells.updateSilently(level, pos, cell -> rebuilt);
	}

	public static void applyEvent(OverlayEvent packet) {
		var level = Minecraft.getInstance().level;
		if (level == null) {
			return;
		}

		BlockPos pos = BlockPos.of(packet.pos());
		Overlay overlay = Cells.find(level, pos, packet.id());
		if (overlay != null) {
			// Runs the overlay state's event method inside OverlayContext.run for this level,
			// position and overlay; unknown ids are dropped.
			OverlayContext.run(level, pos, overlay, () -> overlay.getState().triggerEvent(level, pos, packet.type(), packet.param()));
		}
	}

	private static Cell rebuild(ClientLevel level, CellData data, @Nullable Cell previous) {
		BlockPos host = BlockPos.of(data.pos());
		List<Overlay> overlays = new ArrayList<>(data.overlays().size());
		for (OverlayData incoming : data.overlays()) {
			var existing = previous == null ? null : previous.find(incoming.id());
			// Reuse needs the same block and an equal offset. A different state of the same block
			// is set in place, while a different block or a moved offset creates a new Overlay.
			if (existing != null && existing.getState().getBlock() == incoming.state().getBlock() && existing.getOffset().equals(incoming.offset())) {
				if (existing.getState() != incoming.state()) {
					existing.setState(incoming.state());
				}

				// The incoming tag is loaded even when the state is unchanged, so block entity
				// data is refreshed on every sync.
				existing.loadBlockEntity(level, incoming.tag());
				overlays.add(existing);
				continue;
			}

			Overlay created = new Overlay(incoming.id(), incoming.state(), incoming.offset(), incoming.tag());
			// New overlays are materialized against the host position before joining the cell.
			created.materialize(level, host);
			overlays.add(created);
		}

		Cell rebuilt = Cell.of(data.offset(), overlays);
		if (previous != null) {
			// Runs after the new list is built, so overlays reused into rebuilt keep their block
			// entities.
			discard(previous, rebuilt);
		}

		return rebuilt;
	}

	private static void discard(Cell previous, @Nullable Cell kept) {
		for (Overlay overlay : previous.overlays()) {
			if (kept == null || !kept.overlays().contains(overlay)) {
				overlay.discardBlockEntity();
			}
		}
	}

	private static void refresh(ClientLevel level, BlockPos pos, @Nullable Cell before, Cell after) {
		markDirty(level, pos);
		// A cell new at this position, or one whose light() differs, triggers a light check at
		// pos; unchanged light skips it.
		if (before == null || before.light() != after.light()) {
			level.getChunkSource().getLightEngine().checkBlock(pos);
		}
	}

	public static void applyMovingCell(MovingCell packet) {
		var level = Minecraft.getInstance().level;
		OffgridIndex index = OffgridIndex.of(level);
		// Packets without a cell are ignored, and the level's getGameTime value is stored with the
		// moving cell.
		if (index != null && packet.cell() != null) {
			index.putMovingCell(packet.pos(), packet.cell(), level.getGameTime());
		}
	}
}
