/*
 * Decides how a block item placement is carried out and then performs it. place screens the click,
 * decide tries a layer plan, then a blocklog plan, then an offset plan, and the resulting Decision
 * is carried out by vanilla, fail, placeOffset or placeOverlay. Each attempt runs the vanilla
 * placement inside a Plan held in Scope.PLAN. assistSurvival reads that plan to judge survival,
 * and commit reads it to fill the blank overlay that placeOverlay seated, so an overlay placement
 * only counts once commit marks the plan. Blocks that cannot offset, blocklog or layer go through
 * placeBeneath instead, which moves the cell's resident into an overlay before vanilla runs.
 * Client overlay ids come from one shared countdown starting at -1.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.OffgridSettings;
import dev.zalvenex.offgrid.mixin.access.BlockItemAccessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.LevelReader;

import org.jetbrains.annotations.Nullable;

/**
 * Block item placement with offgrid behaviour: offsetting a block away from its cell,
 * placing it as an overlay, blocklogging it into another block, or layering it.
 */
public final class Placement {
	/** Placement state sources added by integrations, asked in order. */
	private static final List<BiFunction<BlockItem, BlockPlaceContext, @Nullable BlockState>>
			STATE_FALLBACKS = new CopyOnWriteArrayList<>();

	/**
	 * Static-only holder; never instantiated.
	 */
	private Placement() {}

	/**
	 * Places a block item, routing to offset, overlay, blocklog or layer placement where they
	 * apply and to vanilla otherwise.
	 */
	public static InteractionResult place(BlockItem item, BlockPlaceContext context,
			Function<BlockPlaceContext, InteractionResult> vanilla) {
		// The item's default block state is only used to classify the block; the real placement
		// state is computed later from the context.
		BlockState placing = item.getBlock().defaultBlockState();

		// A placement already running under a plan goes straight to vanilla.
		if (Scope.get(Scope.PLAN) != null) return vanilla.apply(context);
		// When a different block item is held, offgrid handling is skipped and vanilla places as
		// usual.
		if (!placesHeld(item, context)) return vanilla.apply(context);
		// Blocks that can neither offset, blocklog nor layer may still be placed beneath an
		// overlayable resident.
		if (!Overlays.canOffset(placing)
				&& !Blocklogging.canBlocklog(placing)
				&& !Layers.isLayer(placing))
			return OverlayContext.outside(() -> placeBeneath(item, context, vanilla));

		// The switch below is exhaustive over Kind, so adding a Kind needs a new branch here.
		Decision decision = decide(item, context);
		return switch (decision.kind()) {
			case VANILLA -> vanilla.apply(context);
			// FAIL consumes the click with a failure result instead of falling back to vanilla, so
			// an offset that does not fit places nothing.
			case FAIL -> fail(context);
			case OFFSET -> placeOffset(context, decision, vanilla);
			case OVERLAY -> placeOverlay(context, decision, vanilla);
		};
	}

	/**
	 * Adds a placement state source for items whose placement another mod overrides; the first
	 * non-null answer is used.
	 */
	public static void addStateFallback(
			BiFunction<BlockItem, BlockPlaceContext, @Nullable BlockState> fallback) {
		STATE_FALLBACKS.add(fallback);
	}

	/**
	 * Whether the held stack is the placed one, or at least not another block item.
	 */
	private static boolean placesHeld(BlockItem item, BlockPlaceContext context) {
		// Compares the held item, not the stack, by identity.
		Item held = context.getItemInHand().getItem();
		return held == item || !(held instanceof BlockItem);
	}

	/**
	 * The block that placing the held item would occupy: the accessor's placement state when
	 * the held item is this one, otherwise an added fallback's or the block's own placement
	 * state, checked for survival and collision. Null when the placement fails.
	 */
	@Nullable
	private static BlockState placementState(BlockItem item, BlockPlaceContext context) {
		// With this item held the accessor path is used; otherwise the first state an added fallback
		// gives, or else the block's own placement state, must pass both the survival check at the
		// position and the collision check, or null is returned.
		if (context.getItemInHand().getItem() == item)
			return ((BlockItemAccessor) item).offgrid$getPlacementState(context);

		BlockState fallback = null;
		for (BiFunction<BlockItem, BlockPlaceContext, BlockState> source : STATE_FALLBACKS) {
			fallback = source.apply(item, context);
			if (fallback != null) break;
		}
		if (fallback == null) fallback = item.getBlock().getStateForPlacement(context);

		if (fallback != null && fallback.canSurvive(context.getLevel(), context.getClickedPos())
				&& context.getLevel().isUnobstructed(fallback, context.getClickedPos(),
						CollisionContext.empty()))
			return fallback;

		return null;
	}

	// --- decision -----------------------------------------------------------------------

	private static Decision decide(BlockItem item, BlockPlaceContext context) {
		Level world = context.getLevel();
		boolean replacing = context.replacingClickedOnBlock();
		// A replacing click on a cell whose raw contents cannot be blocklogged goes to vanilla;
		// replacing clicks into blockloggable cells continue, but planLayer rejects replacing
		// clicks and the check further down stops offsetting, so only blocklogging can claim them.
		if (replacing && !Blocklogging.isBlockloggable(Covers.raw(world, context.getClickedPos(),
				Cells.realState(world, context.getClickedPos())))) return Decision.VANILLA_DECISION;

		// Layering is tried before blocklogging, then offsetting; a rejected step falls
		// through to the next.
		OffgridSettings settings = OffgridSettings.of(world);

		// Each planner runs outside any overlay context and returns null to reject, so order sets
		// priority: an item that layers never reaches blocklogging.
		if (settings.allowsLayering() && Layers.isLayer(item.getBlock().defaultBlockState())) {
			Decision layer = OverlayContext.outside(() -> planLayer(item, context));
			if (layer != null) return layer;
		}

		// Blocklogging is tried even on a replacing click.
		if (settings.allowsBlocklogging() && Blocklogging.canBlocklog(item.getBlock().defaultBlockState())) {
			Decision blocklog = OverlayContext.outside(() -> planBlocklog(item, context));
			if (blocklog != null) return blocklog;
		}

		// Offsetting never applies to a replacing click.
		if (replacing) return Decision.VANILLA_DECISION;
		if (!settings.offsetting()) return Decision.VANILLA_DECISION;

		Direction face = context.getClickedFace();
		BlockPos pos = context.getClickedPos();
		// host is pos stepped back across the clicked face, i.e. the clicked block; with the up
		// face and pos (0,65,0), host is (0,64,0).
		BlockPos host = pos.relative(face.getOpposite());

		// The state is computed under a PROBE plan for pos, so survival checks reaching
		// assistSurvival judge it by whether it is held from the clicked face and whether the host
		// supports that face.
		BlockState state = within(Plan.probe(world, pos, face), () -> placementState(item, context));
		// A null state or one that cannot offset is left to vanilla, which then decides success or
		// failure itself.
		if (state == null || !Overlays.canOffset(state)) return Decision.VANILLA_DECISION;
		if (!Support.heldFrom(state, face.getOpposite())) return Decision.VANILLA_DECISION;
		// Nothing to offset against when the clicked cell is empty.
		if (Cells.realState(world, host).isAir() && !Cells.hasOverlays(world, host))
			return Decision.VANILLA_DECISION;
		// Sneaking keeps vanilla placement where vanilla would place.
		Player player = context.getPlayer();
		if (player != null && player.isSecondaryUseActive()
				&& vanillaWouldPlace(context, state))
			return Decision.VANILLA_DECISION;

		// plan receives the state found under the probe and runs outside any overlay context.
		return OverlayContext.outside(() -> plan(world, context, state, face, pos, host, settings));
	}

	/** Layer-plan resolution; null rejections fall through to ordinary placement. */
	@Nullable
	private static Decision planLayer(BlockItem item, BlockPlaceContext context) {
		Level world = context.getLevel();
		// Only on the top face, and not when replacing.
		if (context.getClickedFace() != Direction.UP || context.replacingClickedOnBlock())
			return null;

		BlockPos host = context.getClickedPos();
		// Positions the world check rejects are refused before any cell data is read.
		if (!world.hasChunkAt(host)) return null;

		BlockState solid = Cells.realState(world, host);
		if (Covers.snow(world, host, solid) > 0) return null; // stacking is vanilla's

		// raw is the host as seen beneath any cover; it must accept a layer and hold none yet, and
		// the cell must be under the 8-overlay cap shared with planBlocklog, placeBeneath and
		// commit.
		BlockState raw = Covers.raw(world, host, solid);
		if (!Layers.isHost(raw) || Layers.layerIn(world, host) != null
				|| Cells.overlays(world, host).size() >= Overlays.MAX_PER_CELL) return null;

		// shifted targets host itself, so the state is computed as if placing inside the clicked
		// block.
		BlockPlaceContext shifted = new OverlayPlaceContext(context, host);
		Overlay scratch = new Overlay(-1, Blocks.AIR.defaultBlockState(), Vec3.ZERO, null);
		// A scratch overlay with id -1 and the air state is seated only for this computation, so
		// placement logic sees an overlay context in the cell.
		BlockState candidate = OverlayContext.call(world, host, scratch,
				() -> placementState(item, shifted));
		// The candidate must still be a layer, blocklog into raw and be unobstructed at the zero
		// offset, which is the only offset a layer decision carries.
		if (candidate == null || !Layers.isLayer(candidate)
				|| Blocklogging.of(candidate, raw) == null
				|| Overlays.obstructed(world, host, candidate, Vec3.ZERO, null)) return null;

		// The layer becomes an OVERLAY decision in the clicked host cell rather than in the cell
		// in front.
		return new Decision(Kind.OVERLAY, host, Vec3.ZERO, candidate);
	}

	/** Blocklog-plan resolution; null rejections fall through to ordinary placement. */
	@Nullable
	private static Decision planBlocklog(BlockItem item, BlockPlaceContext context) {
		Level world = context.getLevel();
		Direction face = context.getClickedFace();
		Vec3 hit = context.getClickLocation();
		// Step slightly out along the face normal so the hit position resolves to the cell
		// in front of the clicked face.
		BlockPos pos = BlockPos.containing(
				hit.x + face.getStepX() * Support.EPSILON,
				hit.y + face.getStepY() * Support.EPSILON,
				hit.z + face.getStepZ() * Support.EPSILON);

		if (!world.hasChunkAt(pos)) return null;

		// host here is the cell the block would join, read beneath any cover; it must be
		// blockloggable, not a layer, and below the 8-overlay cap.
		BlockState host = Covers.raw(world, pos, Cells.realState(world, pos));
		if (!Blocklogging.isBlockloggable(host) || Layers.isLayer(host)
				|| Cells.overlays(world, pos).size() >= Overlays.MAX_PER_CELL) return null;
		BlockPlaceContext shifted = new OverlayPlaceContext(context, pos);

		Overlay scratch = new Overlay(-1, Blocks.AIR.defaultBlockState(), Vec3.ZERO, null);
		BlockState raw = OverlayContext.call(world, pos, scratch,
				() -> placementState(item, shifted));
		if (raw == null) return null;

		// Axial states are used as computed; others are fitted into host, with connections taken
		// along an axis derived from the context.
		BlockState state = Blocklogging.isAxial(raw) ? raw
				: Blocklogging.fit(raw, host,
				Connections.along(raw, context.getHorizontalDirection().getClockWise().getAxis()));
		// A failed fit rejects, letting decide fall through to offsetting.
		if (state == null) return null;

		// Candidate offsets are centred on the clicked block's face, using the context position
		// stepped back across the face as the support.
		Vec3 offset = blocklogOffset(world, pos, context.getClickedPos().relative(face.getOpposite()),
				face, host, state, hit);
		if (offset == null) return null;

		Player player = context.getPlayer();
		// As in decide, sneaking leaves the click to vanilla when vanilla would place there.
		if (player != null && player.isSecondaryUseActive()
				&& vanillaWouldPlace(context, state)) return null;

		return new Decision(Kind.OVERLAY, pos, offset, state);
	}

	/**
	 * The first offset among the candidates from {@link Surfaces#centresOn}, made lateral by
	 * {@link Blocklogging#lateral}, that blocklogs into the host without obstruction.
	 */
	@Nullable
	private static Vec3 blocklogOffset(Level world, BlockPos pos, BlockPos support,
			Direction face, BlockState host, BlockState state, Vec3 hit) {
		// Candidates are tried in the order centresOn yields them, and the first that blocklogs
		// into host and is unobstructed wins.
		for (Vec3 centred : Surfaces.centresOn(world, support, face, hit, state)) {
			Vec3 offset = Blocklogging.lateral(state, centred);
			if (Blocklogging.of(state, host, offset) != null
					&& !Overlays.obstructed(world, pos, state, offset, null))
				return offset;
		}

		// Null when no candidate passes, including when none are produced.
		return null;
	}

	/** Offset-plan resolution: computes the offset and decides the outcome. */
	private static Decision plan(Level world, BlockPlaceContext context, BlockState state,
			Direction face, BlockPos pos, BlockPos host, OffgridSettings settings) {
		// No offset from the hit on the host's face fails the click rather than falling back to
		// vanilla.
		Vec3 surface = Surfaces.offsetFor(world, host, face, context.getClickLocation(), state);
		if (surface == null) return Decision.FAIL_DECISION;

		// lateral adjusts the surface offset for the state before the fit test.
		Vec3 offset = Blocklogging.lateral(state, surface);
		if (!Surfaces.fits(world, pos, state, offset)) return Decision.FAIL_DECISION;

		boolean crosses = crossesInto(state, offset, face);
		BlockState occupant = Cells.realState(world, pos);
		boolean occupied = !occupant.isAir() && !occupant.canBeReplaced();
		// When the shape stays in pos and pos is neither occupied nor holding overlays, the block
		// goes in as an ordinary block with its offset stored, or plainly by vanilla when the
		// offset is zero.
		if (!crosses && !occupied && !Cells.hasOverlays(world, pos)) {
			return Overlays.isZero(offset)
					? Decision.VANILLA_DECISION
					: new Decision(Kind.OFFSET, pos, offset, state);
		}

		// Otherwise the block must share a cell, which needs an overlayable state and overlaying
		// enabled; vanilla gets it if not.
		if (!Overlays.canOverlay(state) || !settings.allowsOverlaying()) return Decision.VANILLA_DECISION;

		// A shape reaching back through the clicked face is placed as an overlay in the host
		// cell, with the offset shifted by one cell along the face.
		if (crosses)
			return new Decision(Kind.OVERLAY, host,
					offset.add(face.getStepX(), face.getStepY(), face.getStepZ()), state);
		// Reached when the shape stays in pos but pos is occupied or has overlays. For the
		// crossing case above: face up with offset y -0.25 gives a host-cell offset y of 0.75.
		return new Decision(Kind.OVERLAY, pos, offset, state);
	}

	// --- placement ----------------------------------------------------------------------

	/**
	 * Places a block into a cell held by an overlayable resident, moving the resident into an
	 * overlay so the new block can take the cell.
	 */
	private static InteractionResult placeBeneath(BlockItem item, BlockPlaceContext context,
			Function<BlockPlaceContext, InteractionResult> vanilla) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();

		// When the context's placeability flag is set, the position is rejected, or overlaying is
		// off, vanilla places as usual.
		if (context.canPlace() || !level.hasChunkAt(pos) || !OffgridSettings.of(level).allowsOverlaying())
			return vanilla.apply(context);

		BlockState resident = Cells.realState(level, pos);
		// The resident must be a real, overlayable block and the cell must have room under the
		// 8-overlay cap.
		if (resident.isAir() || !Overlays.canOverlay(resident) || Cells.overlays(level, pos).size() >= Overlays.MAX_PER_CELL)
			return vanilla.apply(context);

		// The resident keeps any stored offset when moved; otherwise it moves at the zero offset.
		Vec3 stored = Offsets.of(level, pos, resident);
		Vec3 shift = stored == null ? Vec3.ZERO : stored;
		// BeneathPlaceContext targets pos itself as a replacing click.
		BlockPlaceContext shifted = new BeneathPlaceContext(context, pos);

		Overlay blank = new Overlay(-1, Blocks.AIR.defaultBlockState(), Vec3.ZERO, null);
		BlockState host = OverlayContext.call(level, pos, blank, () -> placementState(item, shifted));
		// The host is computed with a blank overlay seated; it must not itself be overlayable and
		// must clear the resident and siblings.
		if (host == null || Overlays.canOverlay(host) || !fitsBeneath(level, pos, host, resident, shift))
			return vanilla.apply(context);

		// The resident's block entity data is saved before anything moves, so the overlay can
		// carry it.
		CompoundTag savedBE = BlockEntities.saveAt(level, pos);
		OffgridChunk chunk = Cells.data(level, pos, !level.isClientSide());
		int id = level.isClientSide() ? nextClientId-- : (chunk == null ? -1 : chunk.allocateId());
		// On the server a missing chunk yields -1 and vanilla takes over.
		if (id == -1 && !level.isClientSide()) return vanilla.apply(context);
		// Move the resident into an overlay and detach its block entity from the cell.
		Overlay moved = new Overlay(id, resident, shift, savedBE);
		moved.materialize(level, pos);
		// The overlay enters the cell before vanilla runs, and the cell's block entity is removed
		// so the new block does not inherit it; wrapper is kept for the undo path.
		Cells.update(level, pos, cell -> cell.with(moved));
		BlockEntity wrapper = level.getBlockEntity(pos);
		if (wrapper != null) level.removeBlockEntity(pos);

		InteractionResult result = vanilla.apply(shifted);
		// Success needs both an accepted result and the host block actually in pos.
		if (result.consumesAction() && Cells.realState(level, pos).is(host.getBlock())) {
			// On the server, if the overlay survived vanilla, the resident's placement hooks run
			// as an overlay with air as the previous state, then it is materialized again and the
			// cell synced.
			if (level instanceof ServerLevel serverLevel && Cells.contains(level, pos, moved)) {
				OverlayContext.run(level, pos, moved,
						() -> BlockStates.placed(resident, serverLevel, pos, Blocks.AIR.defaultBlockState()));
				moved.materialize(level, pos);
				Cells.sync(serverLevel, pos);
			}
		} else {
			// The placement did not happen: undo the move and restore the block entity.
			moved.discardBlockEntity();
			Cells.update(level, pos, cell -> cell.without(moved));
			// The block entity is re-attached only if the resident is back in the cell, so a
			// different block is never given it.
			if (wrapper != null && Cells.realState(level, pos) == resident) {
				wrapper.clearRemoved();
				level.setBlockEntity(wrapper);
			}
		}
		return result;
	}

	/**
	 * Whether the host's collision shape clears the resident and every overlay in the cell,
	 * and the resident survives with the host in place.
	 */
	private static boolean fitsBeneath(Level level, BlockPos pos, BlockState host, BlockState resident,
			Vec3 shift) {
		// The host shape is measured with a fixed view and origin position rather than the live
		// world.
		VoxelShape hostShape = host.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
				CollisionContext.empty());
		VoxelShape residentShape = OverlayShapes.of(resident, shift);

		// An empty shape on either side never conflicts.
		if (!hostShape.isEmpty() && !residentShape.isEmpty()
				&& Shapes.joinIsNotEmpty(hostShape, residentShape, BooleanOp.AND))
			return false;

		for (Overlay sibling : Cells.overlays(level, pos)) {
			VoxelShape siblingShape = OverlayShapes.of(level, pos, sibling);
			if (!siblingShape.isEmpty() && !hostShape.isEmpty()
					&& Shapes.joinIsNotEmpty(hostShape, siblingShape, BooleanOp.AND))
				return false;
		}

		// Finally the resident must survive at its shift with host as the cell's block.
		return Overlays.survives(level, pos, resident, shift, null, host);
	}

	private static InteractionResult placeOffset(BlockPlaceContext context, Decision decision,
			Function<BlockPlaceContext, InteractionResult> vanilla) {
		Level level = context.getLevel();
		// vanilla runs under an OFFSET plan, so assistSurvival checks survival against the decided
		// offset.
		InteractionResult result = within(Plan.offset(level, decision.cell(), decision.offset()),
				() -> vanilla.apply(context));
		// The offset is recorded only if vanilla accepted and the block now in the cell can be
		// offset.
		if (!result.consumesAction() || !Overlays.canOffset(Cells.realState(level, decision.cell()))) return result;

		// The server stores the offset and notifies neighbours of the block; the client only
		// updates its local cell.
		if (level instanceof ServerLevel serverLevel) {
			Offsets.set(serverLevel, decision.cell(), decision.offset());
			serverLevel.updateNeighborsAt(decision.cell(), Cells.realState(level, decision.cell()).getBlock());
		} else {
			Cells.update(level, decision.cell(), cell -> cell.withOffset(decision.offset()));
		}
		return result;
	}

	/**
	 * Places as an overlay: vanilla runs against the decided cell with a blank overlay seated,
	 * and the overlay is filled in by {@link #commit}. A placement that vanilla accepts but
	 * that was never committed fails.
	 */
	private static InteractionResult placeOverlay(BlockPlaceContext context, Decision decision,
			Function<BlockPlaceContext, InteractionResult> vanilla) {
		Level level = context.getLevel();
		BlockPos pos = decision.cell();

		OffgridChunk chunk = Cells.data(level, pos, !level.isClientSide());
		int id = level.isClientSide() ? nextClientId-- : (chunk == null ? -1 : chunk.allocateId());
		// The client takes a countdown id; the server needs chunk data to allocate one and fails
		// the click without it.
		if (id == -1 && !level.isClientSide()) return fail(context);

		FluidState fluid = OverlayFluids.around(level, pos, decision.state(), decision.offset(), null, null);
		// The blank starts as the fluid around the offset shape, turned into a source if flowing;
		// commit later requires the placed state to hold that fluid.
		Overlay blank = new Overlay(id, source(fluid).createLegacyBlock(), decision.offset(), null);
		Plan plan = Plan.overlay(level, pos, blank);
		BlockPlaceContext shifted = new OverlayPlaceContext(context, pos);

		// Under the OVERLAY plan commit and assistSurvival recognise this attempt, and the blank
		// is seated while vanilla runs with the retargeted context.
		InteractionResult result = within(plan, () -> OverlayContext.call(level, pos, blank, () -> vanilla.apply(shifted)));

		// An accepted result without a commit becomes a failure; a rejected one is returned as is.
		if (!plan.isCommitted())
			return result.consumesAction() ? fail(context) : result;

		if (context.getPlayer() != null)
			OverlayFocus.focus(level, context.getPlayer(), pos, blank);
		// Overlays that gained a block entity are synced once they are in the cell.
		if (level instanceof ServerLevel serverLevel && blank.getBlockEntity() != null
				&& Cells.contains(level, pos, blank))
			Cells.sync(serverLevel, pos);
		return result;
	}

	/**
	 * Rejects the placement, resyncing the player's screen handler on the server.
	 */
	private static InteractionResult fail(BlockPlaceContext context) {
		// Only server players get the resync; the failure result is returned on both sides.
		if (context.getPlayer() instanceof ServerPlayer player)
			player.containerMenu.sendAllDataToRemote();
		return InteractionResult.FAIL;
	}

	/**
	 * The kind of offgrid placement a {@link Plan} describes while it is in scope via
	 * {@link Scope#PLAN}.
	 */
	public enum PlanKind {
		PROBE,
		OFFSET,
		OVERLAY
	}

	/** The state of an in-progress placement attempt. */
	public static final class Plan {
		private final PlanKind kind;
		private final Level level;
		private final BlockPos cell;
		private final Vec3 offset;
		private final Direction face;
		@Nullable
		private final Overlay blank;
		/**
		 * Starts false and is set only by commit, which refuses a plan already committed, so each
		 * plan commits at most once.
		 */
		private boolean committed;

		private Plan(PlanKind kind, Level level, BlockPos cell, Vec3 offset,
				Direction face, @Nullable Overlay blank) {
			this.kind = kind;
			this.level = level;
			this.cell = cell.immutable();
			this.offset = offset;
			this.face = face;
			this.blank = blank;
		}

		/**
		 * Only the probe carries the clicked face; offset and overlay plans carry a fixed face
		 * that assistSurvival never reads for them.
		 */
		private static Plan probe(Level level, BlockPos cell, Direction face) {
			return new Plan(PlanKind.PROBE, level, cell, Vec3.ZERO, face, null);
		}

		private static Plan offset(Level level, BlockPos cell, Vec3 offset) {
			return new Plan(PlanKind.OFFSET, level, cell, offset, Direction.DOWN, null);
		}

		private static Plan overlay(Level level, BlockPos cell, Overlay blank) {
			// The overlay plan's offset is the blank's offset at construction.
			return new Plan(PlanKind.OVERLAY, level, cell, blank.getOffset(), Direction.DOWN, blank);
		}

		public PlanKind getKind() { return kind; }

		public Level getLevel() { return level; }

		public BlockPos getCell() { return cell; }

		public Vec3 getOffset() { return offset; }

		public Direction getFace() { return face; }

		@Nullable
		public Overlay getBlank() { return blank; }

		public boolean isCommitted() { return committed; }

		private void markCommitted() { committed = true; }
	}

	/** Client-side overlay ids count down from -1. */
	private static int nextClientId = -1;

	/**
	 * Shares the countdown with the placement paths, so ids handed out here and there do not
	 * repeat.
	 */
	public static int clientId() {
		return nextClientId--;
	}

	/** The placement plan currently in scope, if any. */
	@Nullable
	public static Plan active() {
		return Scope.get(Scope.PLAN);
	}

	/**
	 * Commits the placed state into the active plan's blank overlay on this cell, if it fits,
	 * survives and is not obstructed.
	 */
	public static boolean commit(Level world, BlockPos cell, Overlay overlay, BlockState state) {
		// Only the active plan's own blank on its own cell, not yet committed, is accepted;
		// anything else returns false without touching the world.
		Plan extant = Scope.get(Scope.PLAN);
		if (extant == null || extant.getBlank() != overlay || !extant.getCell().equals(cell)
				|| extant.isCommitted()) return false;

		Vec3 offset = overlay.getOffset();
		BlockState host = Cells.realState(world, cell);
		// A free-standing state in a blockloggable host is fitted to it; a failed fit
		// declines the commit.
		if (Blocklogging.isFreeStanding(state, offset) && Blocklogging.isBlockloggable(host)) {
			state = Blocklogging.fit(state, host, null);
			if (state == null) return false;
		}
		// The state must be overlayable or blocklog at the offset, hold the blank's fluid, fit
		// under the 8-overlay cap, survive and be unobstructed.
		if ((Overlays.canOverlay(state) || Blocklogging.at(world, cell, state, offset) != null)
				&& OverlayFluids.holds(state, overlay.getState().getFluidState())
				&& Cells.overlays(world, cell).size() < Overlays.MAX_PER_CELL
				&& Overlays.survives(world, cell, state, offset, null, null)
				&& !Overlays.obstructed(world, cell, state, offset, null)) {
			// The blank's previous state, air or its fluid source, is passed to placed as the
			// replaced state.
			BlockState restored = overlay.getState();
			overlay.setState(state);
			overlay.materialize(world, cell);
			// The plan is marked before the cell update and placement hooks, so a nested commit
			// for the same plan returns false.
			extant.markCommitted();
			Cells.update(world, cell, c -> c.with(overlay));
			BlockStates.placed(state, world, cell, restored);
			// Only the server notifies neighbours and, for connectors, updates connections.
			if (world instanceof ServerLevel serverLevel) {
				serverLevel.updateNeighborsAt(cell, state.getBlock());
				if (Connections.isConnector(state)) Connections.update(serverLevel, cell);
			}
			return true;
		}
		return false;
	}

	// --- survival -------------------------------------------------------------------------

	/**
	 * Shape-aware survival check: a cell under the active plan is judged by the plan's kind,
	 * a cell with an overlay in context against that overlay, and otherwise against its
	 * stored offset or, for offsettable blocks, the zero offset.
	 */
	public static boolean assistSurvival(BlockState state, LevelReader world, BlockPos cell) {
		// Views that are not a level cannot be judged and always fail.
		if (!(world instanceof Level level)) return false;

		Plan plan = Scope.get(Scope.PLAN);
		// The plan applies only to its own level and cell; other cells fall through.
		if (plan != null && plan.getLevel() == level && plan.getCell().equals(cell)) {
			return switch (plan.getKind()) {
				// PROBE: the state must be held from the clicked face and the block behind that
				// face must support it.
				case PROBE -> Support.heldFrom(state, plan.getFace().getOpposite())
						&& supportsFace(level, cell.relative(plan.getFace().getOpposite()), plan.getFace());
				case OFFSET -> Overlays.offsetHolds(level, cell, state, plan.getOffset());
				case OVERLAY -> Overlays.survives(level, cell, state, plan.getOffset(), null, null);
			};
		}

		OverlayContext.Frame frame = OverlayContext.at(level, cell);
		// With an overlay frame for the cell, survival is judged at that overlay's offset; a frame
		// without an overlay fails.
		if (frame != null) {
			Overlay overlay = frame.getOverlay();
			return overlay != null && Overlays.survives(level, cell, state, overlay.getOffset(), overlay, null);
		}

		Vec3 offset = Offsets.of(level, cell, state);
		if (offset != null) return Overlays.offsetHolds(level, cell, state, offset);
		// Without a stored offset, only offsettable, non-layer blocks in worlds with offsetting
		// are tested, at the zero offset; everything else fails here.
		return Overlays.canOffset(state)
				&& !Layers.isLayer(state)
				&& OffgridSettings.of(level).offsetting()
				&& Overlays.offsetHolds(level, cell, state, Vec3.ZERO);
	}

	private static boolean supportsFace(Level world, BlockPos host, Direction face) {
		if (!world.hasChunkAt(host)) return false;
		BlockState state = Cells.realState(world, host);
		// If any of the three checks on the host state holds, support rests on the cell having
		// overlays; a host passing none always supports.
		if (state.isAir() || state.canBeReplaced()
				|| state.getBlockSupportShape(world, host).isEmpty())
			return Cells.hasOverlays(world, host);
		return true;
	}

	// --- gates ----------------------------------------------------------------------------

	private static boolean vanillaWouldPlace(BlockPlaceContext context, BlockState state) {
		// Returns false at once when the context's placeability flag is unset; otherwise survival
		// and unobstructed collision of state at pos decide.
		if (!context.canPlace()) return false;

		Level world = context.getLevel();
		BlockPos pos = context.getClickedPos();
		return state.canSurvive(world, pos)
				&& world.isUnobstructed(state, pos, CollisionContext.empty());
	}

	/** Whether the shape volume pokes through the clicked face into the host cell. */
	private static boolean crossesInto(BlockState state, Vec3 offset, Direction face) {
		VoxelShape shape = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
				CollisionContext.empty());
		// An empty shape never crosses.
		if (shape.isEmpty()) return false;
		// box is the shape's bounds moved by offset.
		AABB box = shape.bounds().move(
				offset.x, offset.y, offset.z);
		Direction.Axis axis = face.getAxis();
		// For a positive-direction face the lower bound on the face axis must fall below -1.0e-4,
		// for a negative face the upper bound must exceed 1.0001; e.g. face up with a lower y of
		// -0.25 crosses, one of -0.00005 does not.
		return face.getAxisDirection().getStep() > 0
				? box.min(axis) < -Support.EPSILON
				: box.max(axis) > 1 + Support.EPSILON;
	}

	// --- helpers --------------------------------------------------------------------------

	/** A flowing fluid as its still source state; other fluids unchanged. */
	private static FluidState source(FluidState fluid) {
		if (!fluid.isEmpty() && !fluid.isSource()
				&& fluid.getType() instanceof FlowingFluid flowing)
			return flowing.getSource(false);
		return fluid;
	}

	private static <T> T within(Plan plan, Supplier<T> action) {
		// Every plan reaches assistSurvival and commit only through this helper.
		return Scope.with(Scope.PLAN, plan, action);
	}

	/** Retargets a placement into the given cell by clicking its neighbour across the face. */
	private static final class OverlayPlaceContext extends BlockPlaceContext {
		private OverlayPlaceContext(BlockPlaceContext source, BlockPos cell) {
			// The hit keeps its location and face, but its block position is the cell behind cell
			// across that face, so placement lands in cell; the flag is cleared, unlike
			// BeneathPlaceContext which sets it.
			super(source.getLevel(), source.getPlayer(), source.getHand(),
					source.getItemInHand(),
					new BlockHitResult(source.getClickLocation(), source.getClickedFace(),
							cell.relative(source.getClickedFace().getOpposite()),
							source.isInside()));
			replaceClicked = false;
		}
	}

	/** Retargets a placement to replace the given cell directly. */
	private static final class BeneathPlaceContext extends BlockPlaceContext {
		private BeneathPlaceContext(BlockPlaceContext source, BlockPos pos) {
			super(source.getLevel(), source.getPlayer(), source.getHand(),
					source.getItemInHand(),
					new BlockHitResult(source.getClickLocation(), source.getClickedFace(), pos,
							source.isInside()));
			replaceClicked = true;
		}
	}

	private enum Kind { VANILLA, FAIL, OFFSET, OVERLAY }

	/**
	 * place reads only the kind of VANILLA_DECISION and FAIL_DECISION, never their cell, offset or
	 * state.
	 */
	private record Decision(Kind kind, BlockPos cell, Vec3 offset, BlockState state) {
		private static final Decision VANILLA_DECISION =
				new Decision(Kind.VANILLA, BlockPos.ZERO, Vec3.ZERO, Blocks.AIR.defaultBlockState());
		private static final Decision FAIL_DECISION =
				new Decision(Kind.FAIL, BlockPos.ZERO, Vec3.ZERO, Blocks.AIR.defaultBlockState());
	}
}
