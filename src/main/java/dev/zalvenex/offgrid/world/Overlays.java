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

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.util.RandomSource;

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
	public static boolean canOffset(BlockState state) {
		return state.is(OffgridTags.CAN_OFFSET)
			&& (!state.is(OffgridTags.CAN_BLOCKLOG) || Blocklogging.isAxial(state));
	}

	public static boolean canOverlay(BlockState state) {
		return state.is(OffgridTags.CAN_OVERLAY);
	}

	/** Air and liquid-block states both count as removing the host. */
	public static boolean isRemoval(BlockState state) {
		return state.isAir() || state.getBlock() instanceof LiquidBlock;
	}

	public static boolean isZero(Vec3 offset) {
		return offset.x == 0 && offset.y == 0 && offset.z == 0;
	}

	/**
	 * Runs the check outside any active overlay context, with replacingHost false, so the host
	 * cell's own real block also counts as an obstacle.
	 */
	public static boolean obstructed(Level level, BlockPos host, BlockState state, Vec3 offset, @Nullable Overlay ignore) {
		return OverlayContext.outside(() -> obstructedInWorld(level, host, state, offset, ignore, false));
	}

	/** True when the transaction edit should refuse to persist this physical state change. */
	public static boolean refusesChange(Level level, BlockPos pos, BlockState requested) {
		// Nothing is refused outside a transaction, and removals are never refused so that a host
		// can always be cleared.
		if (!Transaction.isOpen() || isRemoval(requested)) return false;
		Cell cell = OffgridIndex.cellAt(level, pos);
		// Cells with neither overlays nor an offset have nothing a new host could collide with.
		if (cell == null || (!cell.hasOverlays() && cell.offset() == null)) return false;

		BlockState current = Cells.realState(level, pos);
		// Swapping to the same block type, or replacing an air or canBeReplaced host, is always
		// allowed.
		if (current.isAir() || current.canBeReplaced() || current.is(requested.getBlock())) return false;

		// Refuse only when the requested host is obstructed while the current one is not.
		Vec3 requestedOffset = cell.offset() != null && canOffset(requested) ? cell.offset() : Vec3.ZERO;
		// replacingHost true skips the cell's own real occupant, because that occupant is the very
		// block being swapped.
		if (!OverlayContext.outside(() -> obstructedInWorld(level, pos, requested, requestedOffset, null, true))) return false;
		Vec3 currentOffset = cell.offset() != null && canOffset(current) ? cell.offset() : Vec3.ZERO;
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
	private static boolean obstructedInWorld(Level level, BlockPos host, BlockState state, Vec3 offset, @Nullable Overlay ignore, boolean replacingHost) {
		VoxelShape shape = OverlayShapes.of(level, host, state, offset, ignore);
		// An empty shape can never collide, so no neighbour is read.
		if (shape.isEmpty()) return false;
		for (Overlay existing : Cells.overlays(level, host)) {
			if (existing != ignore && existing.isSamePlacement(state, offset)) return true;
		}
		return collidesInWorld(level, host, shape, ignore, replacingHost);
	}

	public static boolean collides(Level level, BlockPos host, VoxelShape shape, @Nullable Overlay ignore, boolean replacingHost) {
		return OverlayContext.outside(() -> collidesInWorld(level, host, shape, ignore, replacingHost));
	}

	/**
	 * The shape is relative to the host, so each touched cell's shapes are shifted by its distance
	 * from the host before the overlap test.
	 */
	private static boolean collidesInWorld(Level level, BlockPos host, VoxelShape shape, @Nullable Overlay ignore, boolean replacingHost) {
		if (shape.isEmpty()) return false;

		// The shape can reach past its host cell, so check every cell its bounds touch.
		AABB bounds = shape.bounds().move(host.getX(), host.getY(), host.getZ());
		// The bounds are pulled in by 0.0001 so that a face lying exactly on a cell border stays
		// in its own cell: a box spanning 5.0 to 6.0 ends at 5.9999 and touches only cell 5.
		BlockPos min = BlockPos.containing(bounds.minX + Support.EPSILON, bounds.minY + Support.EPSILON, bounds.minZ + Support.EPSILON);
		BlockPos max = BlockPos.containing(bounds.maxX - Support.EPSILON, bounds.maxY - Support.EPSILON, bounds.maxZ - Support.EPSILON);
		for (BlockPos cursor : BlockPos.betweenClosed(min, max)) {
			BlockPos cell = cursor.immutable();
			int dx = cell.getX() - host.getX();
			int dy = cell.getY() - host.getY();
			int dz = cell.getZ() - host.getZ();
			// self marks the host cell, whose real block is skipped when replacingHost is set.
			boolean self = dx == 0 && dy == 0 && dz == 0;
			// Only loaded cells are checked for a real occupant.
			if (level.hasChunkAt(cell) && !(self && replacingHost)) {
				// Covers.raw is applied to the real state so that the occupant shape reflects what
				// Covers reports as underneath.
				BlockState occupant = Covers.raw(level, cell, Cells.realState(level, cell));
				if (!occupant.isAir() && !occupant.canBeReplaced()) {
					// The occupant is tested with its collision shape under
					// CollisionContext.empty, shifted from its own cell back into host
					// coordinates.
					VoxelShape occupantShape = occupant.getShape(level, cell, CollisionContext.empty());
					if (!occupantShape.isEmpty()
						&& Shapes.joinIsNotEmpty(shape, occupantShape.move(dx, dy, dz), BooleanOp.AND)) return true;
				}
			}

			// Overlays of unloaded cells are still checked, since only the real-occupant test
			// depends on loading.
			for (Overlay existing : Cells.overlays(level, cell)) {
				if (existing == ignore) continue;
				VoxelShape existingShape = OverlayShapes.of(level, cell, existing);
				if (!existingShape.isEmpty()
					&& Shapes.joinIsNotEmpty(shape, existingShape.move(dx, dy, dz), BooleanOp.AND)) return true;
			}
		}
		return false;
	}

	/**
	 * hostReplacement lets callers test survival against a host state that is not in the world
	 * yet, as validateHost and promote do.
	 */
	public static boolean survives(Level level, BlockPos host, BlockState state, Vec3 offset, @Nullable Overlay existing, @Nullable BlockState hostReplacement) {
		return OverlayContext.outside(() -> Support.holds(level, host, state, offset, existing, hostReplacement, false));
	}

	/**
	 * Unlike survives, no overlay is passed in and the final flag is true, so Support checks the
	 * real host at its offset.
	 */
	public static boolean offsetHolds(Level level, BlockPos pos, BlockState state, Vec3 offset) {
		return OverlayContext.outside(() -> Support.holds(level, pos, state, offset, null, null, true));
	}

	/**
	 * Adds an overlay to the cell if it has room and the placement is not obstructed.
	 */
	@Nullable
	public static Overlay add(ServerLevel level, BlockPos host, BlockState state, Vec3 offset, @Nullable CompoundTag payload) {
		// The final argument lets chunk data be created for this host; null means no data exists,
		// and nothing is added.
		OffgridChunk data = Cells.data(level, host, true);
		if (data == null) return null;
		Cell current = data.getOrEmpty(host.asLong());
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
			() -> BlockStates.placed(state, level, host, Blocks.AIR.defaultBlockState()));
		// Neighbours are notified, then connector and layer bookkeeping is refreshed for the new
		// state.
		level.updateNeighborsAt(host, state.getBlock());
		if (Connections.isConnector(state)) Connections.update(level, host);
		if (Layers.isLayer(state)) Layers.queueUnderside(level, host);
		return overlay;
	}

	public static boolean dependsOn(Level level, BlockPos host, BlockState state, Vec3 offset, @Nullable Overlay existing, BlockPos changed) {
		return OverlayContext.outside(() -> Support.dependsOn(level, host, state, offset, existing, changed));
	}

	public static List<Support.Contact> contacts(Level level, BlockPos host, BlockState state, Vec3 offset, @Nullable Overlay existing) {
		return OverlayContext.outside(() -> Support.contacts(level, host, state, offset, existing));
	}

	/**
	 * Rechecks a cell's offset host and every overlay, then queues promotion if only overlays
	 * remain.
	 */
	public static void reevaluate(ServerLevel level, BlockPos pos) {
		Cell cell = Cells.get(level, pos);
		if (cell == null || cell.isEmpty()) return;

		BlockState state = Cells.realState(level, pos);
		if (cell.offset() != null) {
			// An air host cannot keep an offset, so the offset is cleared without breaking
			// anything.
			if (state.isAir()) Cells.update(level, pos, current -> current.withOffset(null));
			else if (!offsetHolds(level, pos, state, cell.offset())) {
				// An offset host that no longer holds is broken; re-read what is left.
				level.destroyBlock(pos, true);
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
		if (state.isAir() && Cells.hasOverlays(level, pos)) schedulePromotion(level, pos);
	}

	/**
	 * Repeated calls are harmless: an overlay no longer in the cell is ignored.
	 */
	public static void remove(Level level, BlockPos host, Overlay overlay, boolean effects) {
		if (!Cells.contains(level, host, overlay)) return;

		BlockState state = overlay.getState();
		// The block entity is read before discardBlockEntity so the removal callback still
		// receives it.
		BlockEntity blockEntity = overlay.getBlockEntity();
		OverlayContext.run(level, host, overlay,
			() -> BlockStates.removed(state, level, host, Blocks.AIR.defaultBlockState(), blockEntity));
		overlay.discardBlockEntity();
		// With effects, the overlay's id travels with the update; otherwise the shared empty array
		// is passed.
		Cells.update(level, host, cell -> cell.without(overlay), effects ? new int[]{overlay.getId()} : NONE);
		if (level instanceof ServerLevel serverLevel) {
			serverLevel.updateNeighborsAt(host, state.getBlock());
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
	public static void destroy(ServerLevel level, BlockPos host, Overlay overlay) {
		if (!Cells.contains(level, host, overlay)) return;

		OverlayContext.run(level, host, overlay, () -> level.destroyBlock(host, true));
		if (Cells.contains(level, host, overlay)) remove(level, host, overlay, true);
	}

	/** Removes the breakable overlays of a cell and passes their dropped stacks on. */
	public static void harvest(ServerLevel level, BlockPos host, Predicate<BlockState> breakable,
		Consumer<ItemStack> drops) {
		// Copied and rechecked like reevaluate, since each remove revalidates and can take out
		// later overlays.
		for (Overlay overlay : List.copyOf(Cells.overlays(level, host))) {
			if (!Cells.contains(level, host, overlay)) continue;
			BlockState state = overlay.getState();
			if (!OverlayContext.call(level, host, overlay, () -> breakable.test(state))) continue;
			BlockEntity blockEntity = overlay.getBlockEntity();
			// Drops are computed before remove, which discards the block entity the drop
			// calculation needs.
			List<ItemStack> stacks = OverlayContext.call(level, host, overlay,
				() -> Block.getDrops(state, level, host, blockEntity));
			remove(level, host, overlay, true);
			for (ItemStack stack : stacks) drops.accept(stack);
		}
	}

	public static void destroyAll(ServerLevel level, BlockPos host) {
		for (Overlay overlay : Cells.overlays(level, host)) destroy(level, host, overlay);
	}

	/** Removes overlays that catch fire, using the fire block's burn odds for their states. */
	public static void burn(FireBlock fire, Level passed, BlockPos pos, int odds, RandomSource random) {
		if (!(passed instanceof ServerLevel level) || !Cells.hasOverlays(passed, pos)) return;
		for (Overlay overlay : Cells.overlays(level, pos)) {
			int burnOdds = ((FireBlockAccessor) fire).offgrid$getBurnOdds(overlay.getState());
			// Rolls nextInt over odds and removes the overlay with effects when the roll
			// falls below its burn odds.
			if (burnOdds > 0 && random.nextInt(odds) < burnOdds) remove(level, pos, overlay, true);
		}
	}

	/** Destroys every overlay in the exploded cells. */
	public static void explode(ServerLevel level, List<BlockPos> blown) {
		OffgridIndex index = OffgridIndex.of(level);
		// An empty or missing index means no cell can carry overlays, so the blown list is not
		// scanned.
		if (index == null || index.isEmpty()) return;
		for (BlockPos pos : blown) {
			if (Cells.hasOverlays(level, pos)) destroyAll(level, pos);
		}
	}

	/** Applies the overlay state rules only when the cell accepts the requested change. */
	public static boolean applyState(Level level, BlockPos host, Overlay overlay, BlockState requested, int flags) {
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

		BlockState oldState = overlay.getState();
		BlockState newState = Blocklogging.refit(level, host, overlay, requested);
		// Blocklogging.refit may reject the request (null) or produce the same state, and neither
		// counts as a change.
		if (newState == null || newState == oldState) return false;
		// A change of block type must not leave the overlay worse placed than before.
		if (!oldState.is(newState.getBlock()) && worsens(level, host, overlay, oldState, newState)) {
			Transaction.refuse();
			return false;
		}

		// The block entity is captured before setState, and the removal and placement callbacks
		// each receive the other state.
		BlockEntity blockEntity = overlay.getBlockEntity();
		overlay.setState(newState);
		OverlayContext.run(level, host, overlay, () -> {
			BlockStates.removed(oldState, level, host, newState, blockEntity);
			BlockStates.placed(newState, level, host, oldState);
		});
		// A block entity is materialized only when the new state reports hasBlockEntity.
		if (newState.hasBlockEntity()) overlay.materialize(level, host);
		Cells.update(level, host, Cell::relit);
		// The underside is queued when either the old or the new state is a layer, so a layer
		// turning into a non-layer is still handled.
		if (level instanceof ServerLevel serverLevel && (Layers.isLayer(oldState) || Layers.isLayer(newState))) {
			Layers.queueUnderside(serverLevel, host);
		}
		if (level instanceof ServerLevel serverLevel && (flags & Block.UPDATE_NEIGHBORS) != 0) {
			serverLevel.updateNeighborsAt(host, oldState.getBlock());
			// The second notification runs only when the new state reports hasAnalogOutputSignal, with its
			// block as source.
			if (newState.hasAnalogOutputSignal()) serverLevel.updateNeighbourForOutputSignal(host, newState.getBlock());
		}
		return true;
	}

	/** Whether the new state loses support or becomes obstructed where the old state did not. */
	private static boolean worsens(Level level, BlockPos host, Overlay overlay, BlockState oldState, BlockState newState) {
		Vec3 offset = overlay.getOffset();
		if (!survives(level, host, newState, offset, overlay, null)
			&& survives(level, host, oldState, offset, overlay, null)) return true;
		return obstructed(level, host, newState, offset, overlay)
			&& !obstructed(level, host, oldState, offset, overlay);
	}

	/** Non-null when a server-side notification at this position should become offgrid work. */
	@Nullable
	public static Cell notifiedCell(Level level, BlockPos pos) {
		// Client levels never return a cell.
		if (level.isClientSide()) return null;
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
	public static void onBlockChanged(ServerLevel level, BlockPos pos, BlockState oldState, BlockState newState) {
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

		// A new block type with a snowy property queues its underside.
		if (newState.hasProperty(BlockStateProperties.SNOWY) && !oldState.is(newState.getBlock())) {
			// The position is queued by its long key.
			index.getTasks().getUndersides().add(pos.asLong());
		}
		FluidState fluid = newState.getFluidState();
		// Any fluid in the new state is pushed to overlays whose bounds reach this cell.
		if (!fluid.isEmpty()) flood(level, pos, fluid);
		if (Connections.involves(level, pos)) Connections.update(level, pos);
	}

	/** Whether an offsettable host keeps its offset through the observed state change. */
	private static boolean keepsOffset(ServerLevel level, BlockPos pos, BlockState oldState,
		BlockState newState, Vec3 offset) {
		// Checks run in order: same block keeps, removal drops, a formerly covered host keeps,
		// air-to-block keeps only if the offset still holds, a canBeReplaced old state drops, and
		// any other change keeps when the new state can offset.
		if (newState.is(oldState.getBlock())) return true;
		if (isRemoval(newState)) return false;
		if (Covers.isCovered(oldState)) return true;
		if (oldState.isAir()) {
			return canOffset(newState) && offsetHolds(level, pos, newState, offset);
		}
		if (oldState.canBeReplaced()) return false;
		return canOffset(newState);
	}

	private static void validateHost(ServerLevel level, BlockPos host, BlockState newState) {
		if (newState.isAir()) {
			schedulePromotion(level, host);
			return;
		}
		// The host shape is read outside any overlay context, so it is the real host's collision
		// shape.
		VoxelShape hostShape = OverlayContext.outside(() -> newState.getShape(level, host, CollisionContext.empty()));
		for (Overlay overlay : Cells.overlays(level, host)) {
			boolean keep = survives(level, host, overlay.getState(), overlay.getOffset(), overlay, newState);
			// A surviving overlay must also stay clear of the new host's collision shape.
			if (keep && !hostShape.isEmpty()) {
				VoxelShape shape = OverlayShapes.of(level, host, overlay);
				keep = shape.isEmpty() || !Shapes.joinIsNotEmpty(shape, hostShape, BooleanOp.AND);
			}
			if (!keep) destroy(level, host, overlay);
		}
	}

	/**
	 * Only overlays in the six adjacent cells that dependsOn reports for the changed position are
	 * rechecked, which avoids a survival test for every overlay.
	 */
	private static void validateNeighbours(ServerLevel level, BlockPos changed) {
		for (Direction direction : Direction.values()) {
			BlockPos cell = changed.relative(direction);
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
	private static void revalidate(ServerLevel level, BlockPos changed) {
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
	private static void flood(ServerLevel level, BlockPos changed, FluidState fluid) {
		AABB changedBox = new AABB(changed);
		for (BlockPos cursor : BlockPos.betweenClosed(changed.offset(-1, -1, -1), changed.offset(1, 1, 1))) {
			BlockPos host = cursor.immutable();
			for (Overlay overlay : Cells.overlays(level, host)) {
				// Bounds are moved to world coordinates and widened by 0.0001 so an overlay whose
				// box only touches the changed cell's face still counts.
				AABB bounds = OverlayShapes.bounds(level, host, overlay).move(host.getX(), host.getY(), host.getZ()).inflate(Support.EPSILON);
				if (!bounds.intersects(changedBox)) continue;
				// OverlayFluids.around computes the fluid seen by this overlay, and settle applies
				// it.
				FluidState around = OverlayFluids.around(level, host, overlay.getState(), overlay.getOffset(), changed, fluid);
				OverlayFluids.settle(level, host, overlay, around);
			}
		}
	}

	/**
	 * Offset hosts next to the change are queued for revalidation rather than checked at once, and
	 * only those that dependsOn reports.
	 */
	private static void queueOffsetNeighbours(ServerLevel level, OffgridIndex index, BlockPos changed) {
		for (Direction direction : Direction.values()) {
			BlockPos neighbour = changed.relative(direction);
			Cell cell = index.getCell(neighbour);
			if (cell == null || cell.offset() == null) continue;
			BlockState state = Cells.realState(level, neighbour);
			if (dependsOn(level, neighbour, state, cell.offset(), null, changed)) {
				index.getTasks().getRevalidations().add(neighbour.asLong());
			}
		}
	}

	/**
	 * Breaks an offset host whose offset no longer holds; air hosts and missing offsets are left
	 * alone.
	 */
	public static void revalidateOffset(ServerLevel level, BlockPos pos) {
		Cell cell = Cells.get(level, pos);
		if (cell == null || cell.offset() == null) return;
		BlockState state = Cells.realState(level, pos);
		if (state.isAir() || offsetHolds(level, pos, state, cell.offset())) return;
		level.destroyBlock(pos, true);
	}

	public static void schedulePromotion(ServerLevel level, BlockPos pos) {
		OffgridIndex index = OffgridIndex.of(level);
		// Without an index the promotion is dropped.
		if (index != null) index.getTasks().getPromotions().add(pos.asLong());
	}

	public static void promote(ServerLevel level, BlockPos pos) {
		BlockState current = Cells.realState(level, pos);
		// Something has filled the host since scheduling, so the overlays are validated against it
		// instead of promoted.
		if (!current.isAir()) {
			validateHost(level, pos, current);
			return;
		}
		Overlay chosen = null;
		// The first overlay in cell order that survives with the host replaced by
		// Blocks.AIR state is promoted.
		for (Overlay overlay : Cells.overlays(level, pos)) {
			if (survives(level, pos, overlay.getState(), overlay.getOffset(), overlay, Blocks.AIR.defaultBlockState())) {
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
		Vec3 offset = promoted.getOffset();
		// The block entity is saved before discard so its data can be moved onto the new real
		// block.
		CompoundTag payload = promoted.saveBlockEntity();
		promoted.discardBlockEntity();
		// A zero offset is stored as null, so the promoted host has no offset.
		Vec3 kept = isZero(offset) ? null : offset;
		// The cell is changed silently here; clients are updated by broadcastBlock and Cells.sync
		// at the end.
		Cells.updateSilently(level, pos, cell -> cell.without(promoted).withOffset(kept));
		// Reshape against the neighbours; fall back to the overlay's own state if that yields air.
		BlockState reshaped = Block.updateFromNeighbourShapes(promoted.getState(), level, pos);
		BlockState state = reshaped.isAir() ? promoted.getState() : reshaped;
		level.setBlock(pos, state, Block.UPDATE_ALL);
		BlockEntity real = level.getBlockEntity(pos);
		// The saved data is loaded only when both payload and a real block entity exist, then
		// setChanged is called on it.
		if (payload != null && real != null) {
			BlockEntities.load(real, payload, level.registryAccess());
			real.setChanged();
		}
		broadcastBlock(level, pos, real);
		Cells.sync(level, pos);
	}

	/**
	 * Builds one block update packet and, when there is a block entity, one data packet, and sends
	 * both to every player tracking the position.
	 */
	private static void broadcastBlock(ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
		ClientboundBlockUpdatePacket update = new ClientboundBlockUpdatePacket(level, pos);
		Packet<ClientGamePacketListener> data = blockEntity == null ? null : blockEntity.getUpdatePacket();
		for (ServerPlayer player : Cells.playersTracking(level, pos)) {
			// Each send runs inside ImmersivePortals.sending for that level and player.
			ImmersivePortals.sending(level, player, () -> {
				player.connection.send(update);
				if (data != null) player.connection.send(data);
			});
		}
	}
}
