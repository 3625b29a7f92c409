/*
 * Lifts off-grid cells, each an optional offset plus a list of overlays, out of a level into
 * records, then lands them elsewhere with mirroring and rotation, and encodes them to tags and
 * packet buffers. A move usually runs held or everything on the selection first, then assembleHeld
 * or assembleLocal to capture and remove the cells, then land or landAll, and finally reevaluate
 * around the targets. Assembling changes the level: lifted overlays are reported as moved, their
 * block entities are discarded, and the cell is emptied or trimmed. Only copy leaves the source in
 * place. Each overlay keeps its pending trigger, which is rescheduled when it lands.
 */
package dev.zalvenex.offgrid.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * A cell moved out of a level, held as plain data.
 */
public record AssembledCell(
	/** The position the cell was assembled from, or the origin given for a copy. */
	BlockPos origin,
	@Nullable Vec3 offset,
	List<AssembledOverlay> overlays
) {
	
	/** The NBT key under which the cell's position is written. */
	private static final String POS_KEY = "pos";
	
	/** The NBT key under which the cell is written. */
	private static final String CELL_KEY = "cell";
	
	/**
	 * The offset and overlays are optional on decode. A missing offset becomes null and a missing
	 * overlay list becomes empty, so a cell holding only its origin still parses.
	 */
	public static final Codec<AssembledCell> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		BlockPos.CODEC.fieldOf("origin").forGetter(AssembledCell::origin),
		Vec3.CODEC.optionalFieldOf("offset").forGetter(cell -> Optional.ofNullable(cell.offset())),
		AssembledOverlay.CODEC.listOf().optionalFieldOf("overlays", List.of()).forGetter(AssembledCell::overlays)
	).apply(instance, (origin, offset, overlays) -> new AssembledCell(origin, offset.orElse(null), overlays)));
	
	/**
	 * Lifts every cell among the given positions into plain data, in the order
	 * given.
	 */
	public static List<AssembledCell> assemble(
		ServerLevel level,
		Iterable<BlockPos> positions
	) {
		List<AssembledCell> assembled = new ArrayList<>();
		OffgridIndex index = OffgridIndex.of(level);
		// With no index, or an empty one, no cell can exist, so the per-position lookups are
		// skipped.
		if (index == null || index.isEmpty()) {
			return assembled;
		}
		for (BlockPos pos : positions) {
			// Each call empties the cell it lifts. If a position appears twice, the second call
			// finds an empty cell and adds nothing.
			AssembledCell cell = assemble(level, pos);
			if (cell != null) {
				assembled.add(cell);
			}
		}
		return assembled;
	}
	
	/**
	 * Assembles the whole cell at the given position, or {@code null} when
	 * there is none.
	 */
	@Nullable
	public static AssembledCell assemble(ServerLevel level, BlockPos pos) {
		// Every overlay is carried and whole is true, so the cell is emptied and its offset is
		// recorded in the result.
		return assemble(level, pos, overlay -> true, true);
	}
	
	/**
	 * Assembles the given cells together with everything {@link #held held}
	 * against them.
	 */
	public static Map<BlockPos, AssembledCell> assembleWithHeld(
		ServerLevel level,
		Collection<BlockPos> positions
	) {
		// The hold is worked out before anything is lifted, because lifting changes the cells that
		// held inspects. Cells whose real block is carried are lifted whole with the selection.
		Held held = held(level, positions);
		List<BlockPos> lifted = new ArrayList<>(positions);
		lifted.addAll(held.blocks());
		return assembleHeld(level, lifted, held);
	}
	
	/**
	 * Assembles the held overlays of each held cell, then the given cells
	 * whole.
	 */
	public static Map<BlockPos, AssembledCell> assembleHeld(
		ServerLevel level, Collection<BlockPos> positions, Held held
	) {
		// Insertion order puts the held cells first, then the selected cells in the order given.
		Map<BlockPos, AssembledCell> assembled = new LinkedHashMap<>();
		for (var entry : held.overlays().entrySet()) {
			List<Overlay> taken = entry.getValue();
			// With whole false, only overlays found in the taken list (by equals) leave. The cell
			// keeps its offset and every other overlay.
			AssembledCell cell = assemble(level, entry.getKey(), taken::contains, false);
			if (cell != null) {
				assembled.put(entry.getKey(), cell);
			}
		}
		for (BlockPos pos : positions) {
			AssembledCell cell = assemble(level, pos);
			if (cell != null) {
				// Held overlay entries never use a selected position as a key, because gather
				// skips carriers. So this put does not overwrite a held entry.
				assembled.put(pos.immutable(), cell);
			}
		}
		return assembled;
	}
	
	/**
	 * The cells held against the selection, and which of their overlays must
	 * move with it.
	 * @param overlays the held cells with the overlays on them that are held
	 * @param blocks   the cells whose real block rests on the carried set and
	 *                 is carried along
	 */
	public record Held(Map<BlockPos, List<Overlay>> overlays, Set<BlockPos> blocks) {}
	
	/**
	 * Finds what rests against the selection, in every direction, iterating
	 * until nothing more rests against the growing hold.
	 */
	public static Held held(ServerLevel level, Collection<BlockPos> positions) {
		Held held = new Held(new LinkedHashMap<>(), new LinkedHashSet<>());
		OffgridIndex index = OffgridIndex.of(level);
		if (index == null || index.isEmpty()) {
			return held;
		}
		// Carriers are the selected positions plus any cell whose real block joins the hold. Keys
		// pass through immutable so that set lookups match.
		Set<BlockPos> carriers = new HashSet<>();
		for (BlockPos pos : positions) {
			carriers.add(pos.immutable());
		}
		// This is a breadth-first spread. Each polled cell is checked itself and on its six
		// neighbours. The self check matters for cells queued at the end of gather, where further
		// overlays may rest on overlays just taken in the same cell.
		ArrayDeque<BlockPos> frontier = new ArrayDeque<>(carriers);
		while (!frontier.isEmpty()) {
			BlockPos carrier = frontier.poll();
			gather(level, carrier, carriers, held, frontier);
			for (Direction direction : Direction.values()) {
				gather(level, carrier.relative(direction), carriers, held, frontier);
			}
		}
		return held;
	}
	
	/**
	 * The hold, plus every overlay on the cells in the box one cell around
	 * the moved cells that are not moved themselves.
	 */
	public static Held everything(ServerLevel level, Collection<BlockPos> positions) {
		Held held = held(level, positions);
		// An empty selection leaves no carriers, so the hold is already empty and there is no box
		// to scan.
		if (positions.isEmpty()) {
			return held;
		}
		
		// Cells whose real block is carried count as moved, so the box encloses them too.
		Set<BlockPos> moved = new HashSet<>(positions);
		moved.addAll(held.blocks());
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
		for (BlockPos pos : moved) {
			minX = Math.min(minX, pos.getX());
			minY = Math.min(minY, pos.getY());
			minZ = Math.min(minZ, pos.getZ());
			maxX = Math.max(maxX, pos.getX());
			maxY = Math.max(maxY, pos.getY());
			maxZ = Math.max(maxZ, pos.getZ());
		}
		// The box is grown by one on every side. A single moved cell at (0,0,0) scans the 27 cells
		// from (-1,-1,-1) to (1,1,1), and skips only the moved one.
		for (BlockPos pos : BlockPos.betweenClosed(
			minX - 1, minY - 1, minZ - 1,
			maxX + 1, maxY + 1, maxZ + 1
		)) {
			if (moved.contains(pos)) {
				continue;
			}
			List<Overlay> overlays = Cells.overlays(level, pos);
			if (!overlays.isEmpty()) {
				// Every overlay on the cell is taken, replacing any partial list that held had
				// recorded for it.
				held.overlays().put(pos.immutable(), new ArrayList<>(overlays));
			}
		}
		return held;
	}
	
	/**
	 * Takes the cell's real block, or else every overlay on the cell, that
	 * rests on the carried set, and spreads from the cell when it grew the
	 * hold.
	 */
	private static void gather(
		ServerLevel level, BlockPos pos,
		Set<BlockPos> carriers, Held held, ArrayDeque<BlockPos> frontier
	) {
		// A carrier already moves whole, so nothing on it needs gathering.
		if (carriers.contains(pos)) {
			return;
		}
		Cell cell = Cells.get(level, pos);
		if (cell == null || cell.isEmpty()) {
			return;
		}
		
		BlockPos key = pos.immutable();
		// Only a cell with an offset is tested for its real block. A real state that passes
		// isAir is never carried.
		if (cell.offset() != null) {
			BlockState state = Cells.realState(level, key);
			if (!state.isAir()
				&& rests(level, key, state, cell.offset(), null, carriers, held)
			) {
				// The block becomes a carrier. Its partial overlay entry is dropped because the
				// whole cell now moves, and the cell is queued so that whatever rests on it is
				// found.
				carriers.add(key);
				held.blocks().add(key);
				held.overlays().remove(key);
				frontier.add(key);
				return;
			}
		}
		
		// The existing list for this cell is reused, so an overlay taken in an earlier pass is not
		// tested or added again.
		List<Overlay> taken = held.overlays().get(key);
		boolean grew = false;
		for (Overlay overlay : cell.overlays()) {
			if (taken != null && taken.contains(overlay)) {
				continue;
			}
			// The overlay itself is passed as existing, so bears never counts the overlay as
			// supporting itself.
			if (!rests(level, key, overlay.getState(), overlay.getOffset(), overlay, carriers, held)) {
				continue;
			}
			if (taken == null) {
				taken = new ArrayList<>();
				held.overlays().put(key, taken);
			}
			taken.add(overlay);
			grew = true;
		}
		// The cell is requeued only when its list grew. The taken lists and carriers can only grow
		// and are bounded, so the loop in held ends.
		if (grew) {
			frontier.add(key);
		}
	}
	
	/**
	 * Whether the given state at the given offset rests against the carried
	 * set or the hold.
	 */
	private static boolean rests(
		ServerLevel level,
		BlockPos pos,
		BlockState state,
		Vec3 offset,
		@Nullable Overlay existing,
		Set<BlockPos> carriers,
		Held held
	) {
		// A zero offset combined with a state that passes canBlocklog is never treated as resting.
		if (Overlays.isZero(offset) && Blocklogging.canBlocklog(state)) {
			return false;
		}
		// The first contact that meets a carrier, or a held overlay whose support covers the
		// contact point, is enough.
		for (Support.Contact contact : Overlays.contacts(level, pos, state, offset, existing)) {
			BlockPos cell = contact.cell();
			if (carriers.contains(cell)) {
				return true;
			}
			List<Overlay> taken = held.overlays().get(cell);
			if (taken != null && bears(level, cell, taken, existing, contact.location())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Whether a held overlay on the cell, other than the given one, has a
	 * support shape containing the given location.
	 */
	private static boolean bears(
		ServerLevel level,
		BlockPos cell,
		List<Overlay> taken,
		@Nullable Overlay existing,
		Vec3 location
	) {
		// The world-space contact is shifted into the cell's own coordinates. For example, (10.5,
		// 64.2, -3.5) in cell (10, 64, -4) becomes (0.5, 0.2, 0.5).
		Vec3 local = location.subtract(cell.getX(), cell.getY(), cell.getZ());
		for (Overlay overlay : taken) {
			// This is an identity check, so an equal but distinct overlay still counts as support.
			if (overlay == existing) {
				continue;
			}
			VoxelShape shape = OverlayContext.outside(() -> OverlayShapes.support(level, cell, overlay));
			for (AABB box : shape.toAabbs()) {
				// A tolerance of 1.0E-4 lets a contact point that lies exactly on a box face count
				// as inside.
				if (box.inflate(Support.EPSILON).contains(local)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Empties every cell, discarding the block entities of its overlays.
	 */
	public static void clear(ServerLevel level, Collection<BlockPos> positions) {
		// Unlike the private assemble, clearing reports no move to the states. It only drops block
		// entities and empties the cell.
		for (BlockPos pos : positions) {
			Cell cell = Cells.get(level, pos);
			if (cell == null || cell.isEmpty()) {
				continue;
			}
			for (Overlay overlay : cell.overlays()) {
				overlay.discardBlockEntity();
			}
			Cells.update(level, pos, existing -> Cell.EMPTY);
		}
	}
	
	/**
	 * @param carried whether a given overlay belongs with the moved part
	 * @param whole   whether the whole cell leaves, instead of only the
	 *                carried overlays
	 */
	@Nullable
	private static AssembledCell assemble(ServerLevel level, BlockPos pos, Predicate<Overlay> carried, boolean whole) {
		Cell cell = Cells.get(level, pos);
		if (cell == null || cell.isEmpty()) {
			return null;
		}
		
		// The chunk data is looked up without being created. When it is missing, every overlay
		// gets an empty trigger.
		OffgridChunk data = Cells.data(level, pos, false);
		List<AssembledOverlay> overlays = new ArrayList<>(cell.overlays().size());
		List<Overlay> left = new ArrayList<>();
		for (Overlay overlay : cell.overlays()) {
			if (!carried.test(overlay)) {
				left.add(overlay);
				continue;
			}
			OptionalLong trigger = data == null ? OptionalLong.empty() : data.getTrigger(pos.asLong(), overlay.getId());
			BlockState state = overlay.getState();
			// The block entity is materialized before saving, so the saved tag and the moved
			// report both see it. It is discarded only after the report.
			BlockEntity blockEntity = overlay.materialize(level, pos);
			overlays.add(new AssembledOverlay(state, overlay.getOffset(), overlay.saveBlockEntity(), trigger));
			// Report the lifted overlay as moved out of its cell.
			OverlayContext.run(level, pos, overlay, () -> BlockStates.moved(state, level, pos, blockEntity));
			overlay.discardBlockEntity();
		}
		
		// A partial lift that carried nothing returns null and leaves the cell untouched.
		if (overlays.isEmpty() && !whole) {
			return null;
		}
		
		// A whole cell is emptied; otherwise the cell keeps its offset and
		// the overlays that were not carried.
		Cells.update(level, pos, existing ->
			whole ? Cell.EMPTY : Cell.of(existing.offset(), left)
		);
		// Only a whole lift records the offset. A partial one records null, so a merging land
		// keeps the target's own offset.
		return new AssembledCell(pos.immutable(), whole ? cell.offset() : null, overlays);
	}
	
	/**
	 * Writes the cell into the chunk data at the target, mirroring and
	 * rotating every overlay and the offset.
	 */
	public void write(OffgridChunk data, BlockPos target, Mirror mirror, Rotation rotation) {
		// Overlay ids are freshly allocated from the target chunk. Each state and offset is
		// mirrored first and then rotated, the same order place uses.
		List<Overlay> overlays = new ArrayList<>(this.overlays.size());
		for (AssembledOverlay assembled : this.overlays) {
			overlays.add(new Overlay(
				data.allocateId(),
				assembled.state().mirror(mirror).rotate(rotation),
				rotate(mirror(assembled.offset(), mirror), rotation),
				assembled.tag()
			));
		}
		Vec3 offset = this.offset == null ? null : rotate(mirror(this.offset, mirror), rotation);
		// This replaces any cell at the target outright. No block entity is materialized and no
		// trigger is scheduled here.
		data.put(target.asLong(), Cell.of(offset, overlays));
	}
	
	/**
	 * Copies a cell into plain data, leaving the original in place. Returns
	 * {@code null} when there is no cell.
	 *
	 * @param level  the level the cell is in
	 * @param pos    the cell to copy
	 * @param origin the origin recorded for the copy
	 */
	@Nullable
	public static AssembledCell copy(Level level, BlockPos pos, BlockPos origin) {
		// The source cell is not modified. Triggers are not copied, so the copy carries none.
		Cell cell = Cells.get(level, pos);
		if (cell == null || cell.isEmpty()) {
			return null;
		}
		List<AssembledOverlay> overlays = new ArrayList<>(cell.overlays().size());
		for (Overlay overlay : cell.overlays()) {
			// The overlay is materialized so that saveBlockEntity has a block entity to save.
			overlay.materialize(level, pos);
			overlays.add(new AssembledOverlay(
				overlay.getState(), overlay.getOffset(), overlay.saveBlockEntity(), OptionalLong.empty()
			));
		}
		return new AssembledCell(origin.immutable(), cell.offset(), overlays);
	}
	
	/**
	 * Lands the cell at the target, rotated, alongside any overlays already
	 * there, and returns the landed overlays.
	 */
	public List<Overlay> disassemble(ServerLevel level, BlockPos target, Rotation rotation) {
		// The cell is rotated only, with no mirror, and merged with the overlays already at the
		// target.
		return land(level, target,
			state -> state.rotate(rotation),
			offset -> rotate(offset, rotation),
			false
		);
	}
	
	/**
	 * Lands the cell at the target, mirrored and rotated, replacing whatever
	 * overlays were there.
	 */
	public void place(ServerLevel level, BlockPos target, Mirror mirror, Rotation rotation) {
		// The cell is mirrored then rotated, and any overlays already at the target are replaced.
		land(level, target,
			state -> state.mirror(mirror).rotate(rotation),
			offset -> rotate(mirror(offset, mirror), rotation),
			true
		);
	}
	
	/**
	 * Puts the cell into a level at {@code target}, transforming states and
	 * offsets, and either merging with or replacing the overlays already
	 * there.
	 */
	public List<Overlay> land(
		ServerLevel level,
		BlockPos target,
		UnaryOperator<BlockState> states,
		UnaryOperator<Vec3> offsets,
		boolean replace
	) {
		// Chunk data is created when missing. If it still cannot be obtained, nothing lands and an
		// empty list is returned.
		OffgridChunk data = Cells.data(level, target, true);
		if (data == null) {
			return List.of();
		}
		
		if (replace) {
			// When replacing, the old overlays' block entities are discarded before the update
			// below drops the overlays themselves.
			for (Overlay existing : Cells.overlays(level, target)) {
				existing.discardBlockEntity();
			}
		}
		
		List<Overlay> landed = new ArrayList<>(overlays.size());
		for (AssembledOverlay assembled : overlays) {
			// Each overlay gets a new id from the target chunk, so ids from the source never
			// collide with overlays already there.
			Overlay overlay = new Overlay(
				data.allocateId(),
				states.apply(assembled.state()),
				offsets.apply(assembled.offset()),
				assembled.tag()
			);
			overlay.materialize(level, target);
			landed.add(overlay);
		}
		
		Vec3 offset = this.offset == null ? null : offsets.apply(this.offset);
		Cells.update(level, target, cell -> {
			List<Overlay> merged = new ArrayList<>((replace ? 0 : cell.overlays().size()) + landed.size());
			if (!replace) {
				merged.addAll(cell.overlays());
			}
			merged.addAll(landed);
			// When merging, a cell with no offset keeps the target's offset. When replacing, the
			// target takes this offset, and a null offset clears it.
			return Cell.of(offset == null && !replace ? cell.offset() : offset, merged);
		});
		
		// Reschedule the triggers the overlays carried.
		for (int i = 0; i < landed.size(); i++) {
			OptionalLong trigger = overlays.get(i).trigger();
			if (trigger.isPresent()) {
				OverlayTicker.schedule(level, target, landed.get(i), trigger.getAsLong());
			}
		}
		return landed;
	}
	
	/**
	 * Assembles the given cells and the hold, and returns each keyed by its
	 * position relative to the origin.
	 */
	public static Map<BlockPos, AssembledCell> assembleLocal(ServerLevel level, BlockPos origin, Collection<BlockPos> positions, Held held) {
		// A plain hash map is used here, so the held-first order from assembleHeld is not kept.
		Map<BlockPos, AssembledCell> carried = new HashMap<>();
		for (var entry : assembleHeld(level, positions, held).entrySet()) {
			// Keys are made relative to the origin. For example, (12, 64, 5) with origin (10, 64,
			// 5) becomes (2, 0, 0).
			carried.put(entry.getKey().subtract(origin), entry.getValue());
		}
		return carried;
	}
	
	/**
	 * Re-evaluates the given cells and their neighbours, then syncs each of
	 * them that still has a cell.
	 */
	public static void reevaluate(ServerLevel level, Collection<BlockPos> positions) {
		OffgridIndex index = OffgridIndex.of(level);
		if (index == null || index.isEmpty()) {
			return;
		}
		// The linked set removes duplicates among shared neighbours and keeps a stable order.
		Set<BlockPos> around = new LinkedHashSet<>();
		for (BlockPos pos : positions) {
			around.add(pos.immutable());
			for (Direction direction : Direction.values()) {
				around.add(pos.relative(direction));
			}
		}
		// Every cell is re-evaluated before any is synced, so each sync sends the settled result.
		for (BlockPos pos : around) {
			Overlays.reevaluate(level, pos);
		}
		for (BlockPos pos : around) {
			Cell cell = Cells.get(level, pos);
			if (cell == null || cell.isEmpty()) {
				continue;
			}
			Cells.sync(level, pos);
		}
	}
	
	/**
	 * Puts cells down into a level, and re-evaluates the cells around them
	 * and around the moved positions.
	 */
	public static void landAll(
		ServerLevel level,
		Map<BlockPos, AssembledCell> cells,
		Collection<BlockPos> moved,
		UnaryOperator<BlockPos> positions,
		UnaryOperator<BlockState> states,
		UnaryOperator<Vec3> offsets
	) {
		// Moved positions are mapped and added even where no cell lands. This way the cells beside
		// a moved block are re-evaluated too.
		Set<BlockPos> targets = new LinkedHashSet<>();
		for (BlockPos pos : moved) {
			targets.add(positions.apply(pos));
		}
		for (var entry : cells.entrySet()) {
			BlockPos target = positions.apply(entry.getKey());
			// Landing merges with whatever is already at each target rather than replacing it.
			entry.getValue().land(level, target, states, offsets, false);
			targets.add(target);
		}
		reevaluate(level, targets);
	}
	
	/**
	 * Writes the cells as a list, each with its position.
	 */
	public static ListTag writeAll(Map<BlockPos, AssembledCell> cells) {
		ListTag list = new ListTag();
		for (var entry : cells.entrySet()) {
			// A cell that fails to encode is skipped without notice.
			CODEC.encodeStart(NbtOps.INSTANCE, entry.getValue()).result().ifPresent(encoded -> {
				CompoundTag cell = new CompoundTag();
				cell.putLong(POS_KEY, entry.getKey().asLong());
				cell.put(CELL_KEY, encoded);
				list.add(cell);
			});
		}
		return list;
	}
	
	/**
	 * Reads cells written by {@link #writeAll(Map)} into the given map,
	 * replacing its contents.
	 */
	public static void readAll(@Nullable Tag tag, Map<BlockPos, AssembledCell> into) {
		// The map is cleared first, so a null tag or a non-list tag leaves it empty.
		into.clear();
		if (!(tag instanceof ListTag list)) {
			return;
		}
		for (Tag entry : list) {
			if (!(entry instanceof CompoundTag cell)) {
				continue;
			}
			BlockPos local = BlockPos.of(cell.getLong(POS_KEY));
			// An entry whose cell fails to parse is skipped. The other entries still load.
			CODEC.parse(NbtOps.INSTANCE, cell.get(CELL_KEY)).result().ifPresent(parsed -> into.put(local, parsed));
		}
	}
	
	/**
	 * Writes the cell into a packet buffer.
	 */
	public static void write(FriendlyByteBuf buf, AssembledCell cell) {
		CompoundTag tag = new CompoundTag();
		// If encoding fails, the tag goes out without the cell key, and read then returns null.
		CODEC.encodeStart(NbtOps.INSTANCE, cell).result().ifPresent(encoded -> tag.put(CELL_KEY, encoded));
		buf.writeNbt(tag);
	}
	
	/**
	 * Reads a cell back from {@link #write}, or {@code null} when the buffer
	 * carries none.
	 */
	@Nullable
	public static AssembledCell read(FriendlyByteBuf buf) {
		CompoundTag tag = buf.readNbt();
		if (tag == null || !tag.contains(CELL_KEY)) {
			return null;
		}
		return CODEC.parse(NbtOps.INSTANCE, tag.get(CELL_KEY)).result().orElse(null);
	}
	
	/**
	 * Mirrors a local-space offset.
	 */
	public static Vec3 mirror(Vec3 offset, Mirror mirror) {
		// LEFT_RIGHT negates z and FRONT_BACK negates x, while y is kept. For example, (1, 2, 3)
		// under FRONT_BACK becomes (-1, 2, 3).
		return switch (mirror) {
			case NONE -> offset;
			case LEFT_RIGHT -> new Vec3(offset.x, offset.y, -offset.z);
			case FRONT_BACK -> new Vec3(-offset.x, offset.y, offset.z);
		};
	}
	
	/**
	 * Rotates a local-space offset about the Y axis.
	 */
	public static Vec3 rotate(Vec3 offset, Rotation rotation) {
		// CLOCKWISE_90 maps (x, y, z) to (-z, y, x), CLOCKWISE_180 to (-x, y, -z) and COUNTERCLOCKWISE_90 to
		// (z, y, -x). For example, (1, 0, 0) under CLOCKWISE_90 becomes (0, 0, 1).
		return switch (rotation) {
			case NONE -> offset;
			case CLOCKWISE_90 -> new Vec3(-offset.z, offset.y,  offset.x);
			case CLOCKWISE_180 -> new Vec3(-offset.x, offset.y, -offset.z);
			case COUNTERCLOCKWISE_90 -> new Vec3( offset.z, offset.y, -offset.x);
		};
	}
	
	/**
	 * The offset of the cell, in local space.
	 */
	@Nullable
	public Vec3 offset() { return this.offset; }
	
	/**
	 * An assembled overlay, held as plain data.
	 */
	public record AssembledOverlay(
		BlockState state,
		Vec3 offset,
		@Nullable CompoundTag tag,
		OptionalLong trigger
	) {
		
		/**
		 * The overlay's block entity tag, or {@code null} when it keeps no data.
		 */
		@Nullable
		public CompoundTag tag() { return this.tag; }
		
		/**
		 * The block entity tag and the trigger are optional fields. Missing ones decode to null
		 * and to an empty OptionalLong.
		 */
		public static final Codec<AssembledOverlay> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			BlockState.CODEC.fieldOf("state").forGetter(AssembledOverlay::state),
			Vec3.CODEC.fieldOf("offset").forGetter(AssembledOverlay::offset),
			CompoundTag.CODEC.optionalFieldOf("block_entity").forGetter(overlay -> Optional.ofNullable(overlay.tag())),
			Codec.LONG.optionalFieldOf("trigger").forGetter(overlay -> overlay.trigger().isPresent() ? Optional.of(overlay.trigger().getAsLong()) : Optional.empty())
		).apply(instance, (state, offset, tag, trigger) -> new AssembledOverlay(state, offset, tag.orElse(null), trigger.map(OptionalLong::of).orElse(OptionalLong.empty()))));
	}
	
}
