/*
 * Maintains the extra block states ("overlays") and shifted real blocks ("offsets") that a cell
 * can carry next to its real host block. Server hooks such as onBlockChanged, reevaluate, promote,
 * burn and explode feed into shared checks: obstructed and collides test shapes against real
 * occupants and other overlays, and survives, offsetHolds and dependsOn ask Support. Every
 * world-reading check runs through OverlayContext.outside, while overlay callbacks run through
 * OverlayContext.run or call so that they act on the overlay. Removals notify neighbours,
 * revalidate the host and its neighbours, and may schedule a promotion, which turns a surviving
 * overlay into the real block once its host has become air.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.OffgridTags;
import dev.zalvenex.offgrid.compat.portals.ImmersivePortals;
import dev.zalvenex.offgrid.mixin.access.FireBlockAccessor;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2358;
import net.minecraft.class_238;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_247;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2626;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3610;
import net.minecraft.class_3726;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Host-level policy for offgrid overlays and offset hosts.
 *
 * <ul>
 *   <li>validate overlays against the current real host and its neighbours;</li>
 *   <li>promote a surviving overlay after its host is removed;</li>
 *   <li>flood overlays next to fluid changes and queue neighbouring offset blocks;</li>
 *   <li>own block-entity edits and client-visible block updates for the same host.</li>
 * </ul>
 */
public final class Overlays {
	/**
	 * Capacity of one cell; add refuses once a cell already holds 8 overlays, so a ninth is never
	 * stored.
	 */
	public static final int MAX_PER_CELL = 8;
	/**
	 * Shared empty id array passed to Cells.update when a removal should show no destroy effects.
	 */
	private static final int[] NONE = new int[0];

	private Overlays() {
	}

	/**
	 * Tagged CAN_OFFSET states qualify, but a state also tagged CAN_BLOCKLOG qualifies only when
	 * Blocklogging.isAxial accepts it.
	 */
	public static boolean canOffset(class_2680 state) {
		return state.method_26164(OffgridTags.CAN_OFFSET)
			&& (!state.method_26164(OffgridTags.CAN_BLOCKLOG) || Blocklogging.isAxial(state));
	}

	public static boolean canOverlay(class_2680 state) {
		return state.method_26164(OffgridTags.CAN_OVERLAY);
	}

	/** Air and liquid-block states both count as removing the host. */
	public static boolean isRemoval(class_2680 state) {
		return state.method_26215() || state.method_26204() instanceof class_2404;
	}

	public static boolean isZero(class_243 offset) {
		return offset.field_1352 == 0 && offset.field_1351 == 0 && offset.field_1350 == 0;
	}

	/**
	 * Runs the check outside any active overlay context, with replacingHost false, so the host
	 * cell's own real block also counts as an obstacle.
	 */
	public static boolean obstructed(class_1937 level, class_2338 host, class_2680 state, class_243 offset, @Nullable Overlay ignore) {
		return OverlayContext.outside(() -> obstructedInWorld(level, host, state, offset, ignore, false));
	}

	/** True when the transaction edit should refuse to persist this physical state change. */
	public static boolean refusesChange(class_1937 level, class_2338 pos, class_2680 requested) {
		// Nothing is refused outside a transaction, and removals are never refused so that a host
		// can always be cleared.
		if (!Transaction.isOpen() || isRemoval(requested)) return false;
		Cell cell = OffgridIndex.cellAt(level, pos);
		// Cells with neither overlays nor an offset have nothing a new host could collide with.
		if (cell == null || (!cell.hasOverlays() && cell.offset() == null)) return false;

		class_2680 current = Cells.realState(level, pos);
		// Swapping to the same block type, or replacing an air or method_45474 host, is always
		// allowed.
		if (current.method_26215() || current.method_45474() || current.method_27852(requested.method_26204())) return false;

		// Refuse only when the requested host is obstructed while the current one is not.
		class_243 requestedOffset = cell.offset() != null && canOffset(requested) ? cell.offset() : class_243.field_1353;
		// replacingHost true skips the cell's own real occupant, because that occupant is the very
		// block being swapped.
		if (!OverlayContext.outside(() -> obstructedInWorld(level, pos, requested, requestedOffset, null, true))) return false;
		class_243 currentOffset = cell.offset() != null && canOffset(current) ? cell.offset() : class_243.field_1353;
		// If the current host is already obstructed, the change cannot make things worse, so it is
		// let through.
		if (OverlayContext.outside(() -> obstructedInWorld(level, pos, current, currentOffset, null, true))) return false;
		// The refusal is recorded on the transaction before returning true.
		Transaction.refuse();
		return true;
	}

	/**
	 * An overlay with an identical placement blocks the state even when no shapes overlap; the
	 * ignored overlay is excluded so an overlay never blocks itself.
	 */
	private static boolean obstructedInWorld(class_1937 level, class_2338 host, class_2680 state, class_243 offset, @Nullable Overlay ignore, boolean replacingHost) {
		class_265 shape = OverlayShapes.of(level, host, state, offset, ignore);
		// A method_1110 shape can never collide, so no neighbour is read.
		if (shape.method_1110()) return false;
		for (Overlay existing : Cells.overlays(level, host)) {
			if (existing != ignore && existing.isSamePlacement(state, offset)) return true;
		}
		return collidesInWorld(level, host, shape, ignore, replacingHost);
	}

	public static boolean collides(class_1937 level, class_2338 host, class_265 shape, @Nullable Overlay ignore, boolean replacingHost) {
		return OverlayContext.outside(() -> collidesInWorld(level, host, shape, ignore, replacingHost));
	}

	/**
	 * The shape is relative to the host, so each touched cell's shapes are shifted by its distance
	 * from the host before the overlap test.
	 */
	private static boolean collidesInWorld(class_1937 level, class_2338 host, class_265 shape, @Nullable Overlay ignore, boolean replacingHost) {
		if (shape.method_1110()) return false;

		// The shape can reach past its host cell, so check every cell its bounds touch.
		class_238 bounds = shape.method_1107().method_989(host.method_10263(), host.method_10264(), host.method_10260());
		// The bounds are pulled in by 0.0001 so that a face lying exactly on a cell border stays
		// in its own cell: a box spanning 5.0 to 6.0 ends at 5.9999 and touches only cell 5.
		class_2338 min = class_2338.method_49637(bounds.field_1323 + 0.0001, bounds.field_1322 + 0.0001, bounds.field_1321 + 0.0001);
		class_2338 max = class_2338.method_49637(bounds.field_1320 - 0.0001, bounds.field_1325 - 0.0001, bounds.field_1324 - 0.0001);
		for (class_2338 cursor : class_2338.method_10097(min, max)) {
			class_2338 cell = cursor.method_10062();
			int dx = cell.method_10263() - host.method_10263();
			int dy = cell.method_10264() - host.method_10264();
			int dz = cell.method_10260() - host.method_10260();
			// self marks the host cell, whose real block is skipped when replacingHost is set.
			boolean self = dx == 0 && dy == 0 && dz == 0;
			// Only loaded cells are checked for a real occupant.
			if (level.method_22340(cell) && !(self && replacingHost)) {
				// Covers.raw is applied to the real state so that the occupant shape reflects what
				// Covers reports as underneath.
				class_2680 occupant = Covers.raw(level, cell, Cells.realState(level, cell));
				if (!occupant.method_26215() && !occupant.method_45474()) {
					// The occupant is tested with its collision shape under
					// class_3726.method_16194, shifted from its own cell back into host
					// coordinates.
					class_265 occupantShape = occupant.method_26172(level, cell, class_3726.method_16194());
					if (!occupantShape.method_1110()
						&& class_259.method_1074(shape, occupantShape.method_1096(dx, dy, dz), class_247.field_16896)) return true;
				}
			}

			// Overlays of unloaded cells are still checked, since only the real-occupant test
			// depends on loading.
			for (Overlay existing : Cells.overlays(level, cell)) {
				if (existing == ignore) continue;
				class_265 existingShape = OverlayShapes.of(level, cell, existing);
				if (!existingShape.method_1110()
					&& class_259.method_1074(shape, existingShape.method_1096(dx, dy, dz), class_247.field_16896)) return true;
			}
		}
		return false;
	}

	/**
	 * hostReplacement lets callers test survival against a host state that is not in the world
	 * yet, as validateHost and promote do.
	 */
	public static boolean survives(class_1937 level, class_2338 host, class_2680 state, class_243 offset, @Nullable Overlay existing, @Nullable class_2680 hostReplacement) {
		return OverlayContext.outside(() -> Support.holds(level, host, state, offset, existing, hostReplacement, false));
	}

	/**
	 * Unlike survives, no overlay is passed in and the final flag is true, so Support checks the
	 * real host at its offset.
	 */
	public static boolean offsetHolds(class_1937 level, class_2338 pos, class_2680 state, class_243 offset) {
		return OverlayContext.outside(() -> Support.holds(level, pos, state, offset, null, null, true));
	}

	/**
	 * Adds an overlay to the cell if it has room and the placement is not obstructed.
	 */
	@Nullable
	public static Overlay add(class_3218 level, class_2338 host, class_2680 state, class_243 offset, @Nullable class_2487 payload) {
		// The final argument lets chunk data be created for this host; null means no data exists,
		// and nothing is added.
		OffgridChunk data = Cells.data(level, host, true);
		if (data == null) return null;
		Cell current = data.getOrEmpty(host.method_10063());
		if (current.overlays().size() >= MAX_PER_CELL) return null;
		if (obstructed(level, host, state, offset, null)) return null;

		// The overlay takes a fresh id from the chunk data and materializes its block entity
		// before it enters the cell.
		Overlay overlay = new Overlay(data.allocateId(), state, offset, payload);
		overlay.materialize(level, host);
		Cells.update(level, host, cell -> cell.with(overlay));
		// The placement callback runs inside the overlay's context so it acts on the overlay
		// rather than the real host.
		OverlayContext.run(level, host, overlay,
			() -> BlockStates.placed(state, level, host, class_2246.field_10124.method_9564()));
		// Neighbours are notified, then connector and layer bookkeeping is refreshed for the new
		// state.
		level.method_8452(host, state.method_26204());
		if (Connections.isConnector(state)) Connections.update(level, host);
		if (Layers.isLayer(state)) Layers.queueUnderside(level, host);
		return overlay;
	}

	public static boolean dependsOn(class_1937 level, class_2338 host, class_2680 state, class_243 offset, @Nullable Overlay existing, class_2338 changed) {
		return OverlayContext.outside(() -> Support.dependsOn(level, host, state, offset, existing, changed));
	}

	public static List<Support.Contact> contacts(class_1937 level, class_2338 host, class_2680 state, class_243 offset, @Nullable Overlay existing) {
		return OverlayContext.outside(() -> Support.contacts(level, host, state, offset, existing));
	}

	/**
	 * Rechecks a cell's offset host and every overlay, then queues promotion if only overlays
	 * remain.
	 */
	public static void reevaluate(class_3218 level, class_2338 pos) {
		Cell cell = Cells.get(level, pos);
		if (cell == null || cell.isEmpty()) return;

		class_2680 state = Cells.realState(level, pos);
		if (cell.offset() != null) {
			// An air host cannot keep an offset, so the offset is cleared without breaking
			// anything.
			if (state.method_26215()) Cells.update(level, pos, current -> current.withOffset(null));
			else if (!offsetHolds(level, pos, state, cell.offset())) {
				// An offset host that no longer holds is broken; re-read what is left.
				level.method_22352(pos, true);
				state = Cells.realState(level, pos);
			}
		}

		// Iterates over a copy because destroy changes the cell, and the contains check skips
		// overlays already removed by an earlier destroy in the same pass.
		for (Overlay overlay : List.copyOf(Cells.overlays(level, pos))) {
			if (!Cells.contains(level, pos, overlay)) continue;
			if (!survives(level, pos, overlay.getState(), overlay.getOffset(), overlay, null)
				|| obstructed(level, pos, overlay.getState(), overlay.getOffset(), overlay)) destroy(level, pos, overlay);
		}

		// Promotion is queued rather than run, so it happens later against the settled world.
		if (state.method_26215() && Cells.hasOverlays(level, pos)) schedulePromotion(level, pos);
	}

	/**
	 * Repeated calls are harmless: an overlay no longer in the cell is ignored.
	 */
	public static void remove(class_1937 level, class_2338 host, Overlay overlay, boolean effects) {
		if (!Cells.contains(level, host, overlay)) return;

		class_2680 state = overlay.getState();
		// The block entity is read before discardBlockEntity so the removal callback still
		// receives it.
		class_2586 blockEntity = overlay.getBlockEntity();
		OverlayContext.run(level, host, overlay,
			() -> BlockStates.removed(state, level, host, class_2246.field_10124.method_9564(), blockEntity));
		overlay.discardBlockEntity();
		// With effects, the overlay's id travels with the update; otherwise the shared empty array
		// is passed.
		Cells.update(level, host, cell -> cell.without(overlay), effects ? new int[]{overlay.getId()} : NONE);
		if (level instanceof class_3218 serverLevel) {
			serverLevel.method_8452(host, state.method_26204());
			// Removing one overlay can undermine others here and in the six neighbours, so
			// revalidate may cascade into further destroys.
			revalidate(serverLevel, host);
			if (Connections.isConnector(state)) Connections.update(serverLevel, host);
			if (Layers.isLayer(state)) Layers.queueUnderside(serverLevel, host);
		}
	}

	/**
	 * Breaks the overlay through the world's break call inside its context; if that leaves it in
	 * place, remove finishes the job with effects.
	 */
	public static void destroy(class_3218 level, class_2338 host, Overlay overlay) {
		if (!Cells.contains(level, host, overlay)) return;

		OverlayContext.run(level, host, overlay, () -> level.method_22352(host, true));
		if (Cells.contains(level, host, overlay)) remove(level, host, overlay, true);
	}

	/** Removes the breakable overlays of a cell and passes their dropped stacks on. */
	public static void harvest(class_3218 level, class_2338 host, Predicate<class_2680> breakable,
		Consumer<class_1799> drops) {
		// Copied and rechecked like reevaluate, since each remove revalidates and can take out
		// later overlays.
		for (Overlay overlay : List.copyOf(Cells.overlays(level, host))) {
			if (!Cells.contains(level, host, overlay)) continue;
			class_2680 state = overlay.getState();
			if (!OverlayContext.call(level, host, overlay, () -> breakable.test(state))) continue;
			class_2586 blockEntity = overlay.getBlockEntity();
			// Drops are computed before remove, which discards the block entity the drop
			// calculation needs.
			List<class_1799> stacks = OverlayContext.call(level, host, overlay,
				() -> class_2248.method_9562(state, level, host, blockEntity));
			remove(level, host, overlay, true);
			for (class_1799 stack : stacks) drops.accept(stack);
		}
	}

	public static void destroyAll(class_3218 level, class_2338 host) {
		for (Overlay overlay : Cells.overlays(level, host)) destroy(level, host, overlay);
	}

	/** Removes overlays that catch fire, using the fire block's burn odds for their states. */
	public static void burn(class_2358 fire, class_1937 passed, class_2338 pos, int odds, class_5819 random) {
		if (!(passed instanceof class_3218 level) || !Cells.hasOverlays(passed, pos)) return;
		for (Overlay overlay : Cells.overlays(level, pos)) {
			int known = ((FireBlockAccessor) fire).offgrid$getBurnOdds(overlay.getState());
			// Rolls method_43048 over odds and removes the overlay with effects when the roll
			// falls below its known value.
			if (known > 0 && random.method_43048(odds) < known) remove(level, pos, overlay, true);
		}
	}

	/** Destroys every overlay in the exploded cells. */
	public static void explode(class_3218 level, List<class_2338> blown) {
		OffgridIndex index = OffgridIndex.of(level);
		// An empty or missing index means no cell can carry overlays, so the blown list is not
		// scanned.
		if (index == null || index.isEmpty()) return;
		for (class_2338 pos : blown) {
			if (Cells.hasOverlays(level, pos)) destroyAll(level, pos);
		}
	}

	/** Applies the overlay state rules only when the cell accepts the requested change. */
	public static boolean applyState(class_1937 level, class_2338 host, Overlay overlay, class_2680 requested, int flags) {
		// An overlay not yet in the cell is being placed, so the request goes to Placement.commit,
		// except for removals.
		if (!Cells.contains(level, host, overlay)) {
			return !isRemoval(requested) && Placement.commit(level, host, overlay, requested);
		}
		if (isRemoval(requested)) {
			OverlayContext.Frame frame = OverlayContext.at(level, host);
			// Destroy effects are shown only when the active overlay frame asks for them.
			remove(level, host, overlay, frame != null && frame.hasDestroyEffects());
			return true;
		}

		class_2680 oldState = overlay.getState();
		class_2680 newState = Blocklogging.refit(level, host, overlay, requested);
		// Blocklogging.refit may reject the request (null) or produce the same state, and neither
		// counts as a change.
		if (newState == null || newState == oldState) return false;
		// A change of block type must not leave the overlay worse placed than before.
		if (!oldState.method_27852(newState.method_26204()) && worsens(level, host, overlay, oldState, newState)) {
			Transaction.refuse();
			return false;
		}

		// The block entity is captured before setState, and the removal and placement callbacks
		// each receive the other state.
		class_2586 blockEntity = overlay.getBlockEntity();
		overlay.setState(newState);
		OverlayContext.run(level, host, overlay, () -> {
			BlockStates.removed(oldState, level, host, newState, blockEntity);
			BlockStates.placed(newState, level, host, oldState);
		});
		// A block entity is materialized only when the new state reports method_31709.
		if (newState.method_31709()) overlay.materialize(level, host);
		Cells.update(level, host, Cell::relit);
		// The underside is queued when either the old or the new state is a layer, so a layer
		// turning into a non-layer is still handled.
		if (level instanceof class_3218 serverLevel && (Layers.isLayer(oldState) || Layers.isLayer(newState))) {
			Layers.queueUnderside(serverLevel, host);
		}
		// Flag 1 asks for neighbour updates.
		if (level instanceof class_3218 serverLevel && (flags & 1) != 0) {
			serverLevel.method_8452(host, oldState.method_26204());
			// The second notification runs only when the new state reports method_26221, with its
			// block as source.
			if (newState.method_26221()) serverLevel.method_8455(host, newState.method_26204());
		}
		return true;
	}

	/** Whether the new state loses support or becomes obstructed where the old state did not. */
	private static boolean worsens(class_1937 level, class_2338 host, Overlay overlay, class_2680 oldState, class_2680 newState) {
		class_243 offset = overlay.getOffset();
		if (!survives(level, host, newState, offset, overlay, null)
			&& survives(level, host, oldState, offset, overlay, null)) return true;
		return obstructed(level, host, newState, offset, overlay)
			&& !obstructed(level, host, oldState, offset, overlay);
	}

	/** Non-null when a server-side notification at this position should become offgrid work. */
	@Nullable
	public static Cell notifiedCell(class_1937 level, class_2338 pos) {
		// Client levels never return a cell.
		if (level.method_8608()) return null;
		OffgridIndex index = OffgridIndex.of(level);
		if (index == null || index.isEmpty()) return null;
		Cell cell = index.getCell(pos);
		// A cell already inside an active overlay context is left alone, so the overlay's own
		// updates do not feed back into more offgrid work.
		return cell != null && cell.hasOverlays() && !OverlayContext.isActiveAt(level, pos) ? cell : null;
	}

	/**
	 * Runs the offgrid side effects of a real host change.
	 *
	 * <p>The caller must apply the block change first; the checks below read the new
	 * world state.
	 */
	public static void onBlockChanged(class_3218 level, class_2338 pos, class_2680 oldState, class_2680 newState) {
		OffgridIndex index = OffgridIndex.of(level);
		if (index == null || index.isEmpty()) return;

		Cell cell = index.getCell(pos);
		// A covered new state with a non-empty cell is handed to Covers.queue, and the offset and
		// host checks are skipped.
		if (cell != null && Covers.isCovered(newState) && !cell.isEmpty()) Covers.queue(level, pos);
		else if (cell != null) {
			if (cell.offset() != null && (!keepsOffset(level, pos, oldState, newState, cell.offset()))) {
				Cells.update(level, pos, current -> current.withOffset(null));
			}
			// Host validation runs only when the cell has overlays.
			if (cell.hasOverlays()) validateHost(level, pos, newState);
		}
		// Neighbour checks and offset-neighbour queueing run even when this position has no cell.
		validateNeighbours(level, pos);
		queueOffsetNeighbours(level, index, pos);

		// A new waterloggable block type queues its underside.
		if (newState.method_28498(class_2741.field_12512) && !oldState.method_27852(newState.method_26204())) {
			// The position is queued by its long key.
			index.getTasks().getUndersides().add(pos.method_10063());
		}
		class_3610 fluid = newState.method_26227();
		// Any fluid in the new state is pushed to overlays whose bounds reach this cell.
		if (!fluid.method_15769()) flood(level, pos, fluid);
		if (Connections.involves(level, pos)) Connections.update(level, pos);
	}

	/** Whether an offsettable host keeps its offset through the observed state change. */
	private static boolean keepsOffset(class_3218 level, class_2338 pos, class_2680 oldState,
		class_2680 newState, class_243 offset) {
		// Checks run in order: same block keeps, removal drops, a formerly covered host keeps,
		// air-to-block keeps only if the offset still holds, a method_45474 old state drops, and
		// any other change keeps when the new state can offset.
		if (newState.method_27852(oldState.method_26204())) return true;
		if (isRemoval(newState)) return false;
		if (Covers.isCovered(oldState)) return true;
		if (oldState.method_26215()) {
			return canOffset(newState) && offsetHolds(level, pos, newState, offset);
		}
		if (oldState.method_45474()) return false;
		return canOffset(newState);
	}

	private static void validateHost(class_3218 level, class_2338 host, class_2680 newState) {
		if (newState.method_26215()) {
			schedulePromotion(level, host);
			return;
		}
		// The host shape is read outside any overlay context, so it is the real host's collision
		// shape.
		class_265 hostShape = OverlayContext.outside(() -> newState.method_26172(level, host, class_3726.method_16194()));
		for (Overlay overlay : Cells.overlays(level, host)) {
			boolean keep = survives(level, host, overlay.getState(), overlay.getOffset(), overlay, newState);
			// A surviving overlay must also stay clear of the new host's collision shape.
			if (keep && !hostShape.method_1110()) {
				class_265 shape = OverlayShapes.of(level, host, overlay);
				keep = shape.method_1110() || !class_259.method_1074(shape, hostShape, class_247.field_16896);
			}
			if (!keep) destroy(level, host, overlay);
		}
	}

	/**
	 * Only overlays in the six adjacent cells that dependsOn reports for the changed position are
	 * rechecked, which avoids a survival test for every overlay.
	 */
	private static void validateNeighbours(class_3218 level, class_2338 changed) {
		for (class_2350 direction : class_2350.values()) {
			class_2338 cell = changed.method_10093(direction);
			for (Overlay overlay : Cells.overlays(level, cell)) {
				if (!dependsOn(level, cell, overlay.getState(), overlay.getOffset(), overlay, changed)) continue;
				if (!survives(level, cell, overlay.getState(), overlay.getOffset(), overlay, null)) {
					destroy(level, cell, overlay);
				}
			}
		}
	}

	/**
	 * Rechecks the overlays of the changed cell, then the adjacent overlays and offset hosts.
	 */
	private static void revalidate(class_3218 level, class_2338 changed) {
		for (Overlay overlay : Cells.overlays(level, changed)) {
			if (!survives(level, changed, overlay.getState(), overlay.getOffset(), overlay, null)) {
				destroy(level, changed, overlay);
			}
		}
		validateNeighbours(level, changed);
		OffgridIndex index = OffgridIndex.of(level);
		// Offset neighbours are only queued when the level has an index.
		if (index != null) queueOffsetNeighbours(level, index, changed);
	}

	/**
	 * Scans the 27 cells from one step below to one step above the changed position in each axis,
	 * since overlay shapes may reach into the changed cell from any neighbour.
	 */
	private static void flood(class_3218 level, class_2338 changed, class_3610 fluid) {
		class_238 changedBox = new class_238(changed);
		for (class_2338 cursor : class_2338.method_10097(changed.method_10069(-1, -1, -1), changed.method_10069(1, 1, 1))) {
			class_2338 host = cursor.method_10062();
			for (Overlay overlay : Cells.overlays(level, host)) {
				// Bounds are moved to world coordinates and widened by 0.0001 so an overlay whose
				// box only touches the changed cell's face still counts.
				class_238 bounds = OverlayShapes.bounds(level, host, overlay).method_989(host.method_10263(), host.method_10264(), host.method_10260()).method_1011(0.0001);
				if (!bounds.method_994(changedBox)) continue;
				// OverlayFluids.around computes the fluid seen by this overlay, and settle applies
				// it.
				class_3610 around = OverlayFluids.around(level, host, overlay.getState(), overlay.getOffset(), changed, fluid);
				OverlayFluids.settle(level, host, overlay, around);
			}
		}
	}

	/**
	 * Offset hosts next to the change are queued for revalidation rather than checked at once, and
	 * only those that dependsOn reports.
	 */
	private static void queueOffsetNeighbours(class_3218 level, OffgridIndex index, class_2338 changed) {
		for (class_2350 direction : class_2350.values()) {
			class_2338 neighbour = changed.method_10093(direction);
			Cell cell = index.getCell(neighbour);
			if (cell == null || cell.offset() == null) continue;
			class_2680 state = Cells.realState(level, neighbour);
			if (dependsOn(level, neighbour, state, cell.offset(), null, changed)) {
				index.getTasks().getRevalidations().add(neighbour.method_10063());
			}
		}
	}

	/**
	 * Breaks an offset host whose offset no longer holds; air hosts and missing offsets are left
	 * alone.
	 */
	public static void revalidateOffset(class_3218 level, class_2338 pos) {
		Cell cell = Cells.get(level, pos);
		if (cell == null || cell.offset() == null) return;
		class_2680 state = Cells.realState(level, pos);
		if (state.method_26215() || offsetHolds(level, pos, state, cell.offset())) return;
		level.method_22352(pos, true);
	}

	public static void schedulePromotion(class_3218 level, class_2338 pos) {
		OffgridIndex index = OffgridIndex.of(level);
		// Without an index the promotion is dropped.
		if (index != null) index.getTasks().getPromotions().add(pos.method_10063());
	}

	public static void promote(class_3218 level, class_2338 pos) {
		class_2680 current = Cells.realState(level, pos);
		// Something has filled the host since scheduling, so the overlays are validated against it
		// instead of promoted.
		if (!current.method_26215()) {
			validateHost(level, pos, current);
			return;
		}
		Overlay chosen = null;
		// The first overlay in cell order that survives with the host replaced by
		// class_2246.field_10124 state is promoted.
		for (Overlay overlay : Cells.overlays(level, pos)) {
			if (survives(level, pos, overlay.getState(), overlay.getOffset(), overlay, class_2246.field_10124.method_9564())) {
				chosen = overlay;
				break;
			}
		}
		// With no survivor, every overlay in the cell is destroyed.
		if (chosen == null) {
			destroyAll(level, pos);
			return;
		}
		Overlay promoted = chosen;
		class_243 offset = promoted.getOffset();
		// The block entity is saved before discard so its data can be moved onto the new real
		// block.
		class_2487 payload = promoted.saveBlockEntity();
		promoted.discardBlockEntity();
		// A zero offset is stored as null, so the promoted host has no offset.
		class_243 kept = isZero(offset) ? null : offset;
		// The cell is changed silently here; clients are updated by broadcastBlock and Cells.sync
		// at the end.
		Cells.updateSilently(level, pos, cell -> cell.without(promoted).withOffset(kept));
		// Reshape against the neighbours; fall back to the overlay's own state if that yields air.
		class_2680 reshaped = class_2248.method_9510(promoted.getState(), level, pos);
		class_2680 state = reshaped.method_26215() ? promoted.getState() : reshaped;
		// Flag 3 is used when setting the promoted state.
		level.method_8652(pos, state, 3);
		class_2586 real = level.method_8321(pos);
		// The saved data is loaded only when both payload and a real block entity exist, then
		// method_5431 is called on it.
		if (payload != null && real != null) {
			BlockEntities.load(real, payload, level.method_30349());
			real.method_5431();
		}
		broadcastBlock(level, pos, real);
		Cells.sync(level, pos);
	}

	/**
	 * Builds one block update packet and, when there is a block entity, one data packet, and sends
	 * both to every player tracking the position.
	 */
	private static void broadcastBlock(class_3218 level, class_2338 pos, @Nullable class_2586 blockEntity) {
		class_2626 update = new class_2626(level, pos);
		class_2596<class_2602> data = blockEntity == null ? null : blockEntity.method_38235();
		for (class_3222 player : Cells.playersTracking(level, pos)) {
			// Each send runs inside ImmersivePortals.sending for that level and player.
			ImmersivePortals.sending(level, player, () -> {
				player.field_13987.method_14364(update);
				if (data != null) player.field_13987.method_14364(data);
			});
		}
	}
}
