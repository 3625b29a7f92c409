/*
 * Decides whether a block drawn at a non-zero offset is still held by something along one of its
 * supports. For each direction from Support.supports, justifiedToward walks a chain of Link
 * records. At each link it asks Support.contact for the cell the link leans on, uses reproduces to
 * check that the placement rules in Surfaces and Support would put the block exactly where it is,
 * and then uses continuation to step onto a lined-up axial block in that cell. The walk counts as
 * justified when there is no contact, the contact cell fails hasChunkAt, or nothing continues
 * the chain; it fails on a mismatch or after MAX_LINKS steps.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

public final class OffsetSources {
	/**
	 * Cap on chain length. A walk still going after 256 links is treated as unjustified, which
	 * also ends loops between blocks that lean on each other.
	 */
	private static final int MAX_LINKS = 256;

	private OffsetSources() {
	}

	/**
	 * self is the overlay being tested, or null for the real block, and real marks the block that
	 * actually stands at host; both decide later whether the host cell is read as its own support.
	 * A zero offset needs no support and is always justified, and otherwise any single supported
	 * direction is enough.
	 */
	public static boolean justified(Level level, BlockPos host, BlockState state, Vec3 offset, @Nullable Overlay self, boolean real) {
		if (Overlays.isZero(offset)) {
			return true;
		}

		for (Direction support : Support.supports(state)) {
			if (justifiedToward(level, new Link(host, state, offset, self, real), support)) {
				return true;
			}
		}

		return false;
	}

	private static boolean justifiedToward(Level level, Link start, Direction support) {
		var link = start;

		for (int step = 0; step < MAX_LINKS; step++) {
			Support.Contact contact = Support.contact(
				level, link.host(), link.state(), link.offset(), link.self(), support);

			// A missing contact, or a contact cell that hasChunkAt rejects, counts as held
			// rather than broken.
			if (contact == null || !level.hasChunkAt(contact.cell())) {
				return true;
			} else if (!reproduces(level, link, contact, support)) {
				return false;
			}

			// Only axial blocks chain onward, since continuation returns null for anything else;
			// for those blocks one reproduced contact settles the result.
			Link next = continuation(level, link, contact.cell());

			if (next == null) {
				return true;
			}

			link = next;
		}

		return false;
	}

	/**
	 * placed is source stepped along face, the opposite of support, and is the cell that would
	 * host the block if it were placed against this surface. Every surface candidate is tried both
	 * raw and after Support.snap. Failing those, the current offset is re-expressed relative to
	 * placed and handed to Surfaces.restingFor, whose answer is tried the same two ways.
	 */
	private static boolean reproduces(Level level, Link link, Support.Contact contact, Direction support) {
		Direction face = support.getOpposite();
		BlockPos source = contact.cell();
		// When the contact is the real block's own host cell, surfaceAt is told so through
		// ownCell, and sourceState becomes the default state of Blocks.AIR instead of
		// the real state, so the block under test is not used as its own surface.
		boolean ownCell = link.real() && source.equals(link.host());
		Surfaces.Surface surface = Surfaces.surfaceAt(level, source, link.self(), ownCell);
		BlockPos placed = source.relative(face);
		BlockState sourceState = ownCell ? Blocks.AIR.defaultBlockState() : Cells.realState(level, source);

		for (Vec3 candidate : Surfaces.candidatesFor(level, source, face, contact.location(), link.state(), surface)) {
			if (matches(link, placed, candidate, contact, support)) {
				return true;
			}

			Vec3 expected = Support.snap(level, placed, link.state(), candidate, source, sourceState, support, link.self());

			if (matches(link, placed, expected, contact, support)) {
				return true;
			}
		}

		// Rebases the link's offset from host to placed so that it names the same world point. For
		// example, host (5,64,5) with offset (0.3,0,0) and placed (4,64,5) give (1.3,0,0).
		Vec3 current = new Vec3(
			link.host().getX() - placed.getX() + link.offset().x,
			link.host().getY() - placed.getY() + link.offset().y,
			link.host().getZ() - placed.getZ() + link.offset().z);
		Vec3 resting = Surfaces.restingFor(level, source, face, contact.location(), link.state(), surface, current);

		// With no resting position this contact cannot explain the block.
		if (resting == null) {
			return false;
		}

		return matches(link, placed, resting, contact, support)
			|| matches(link, placed, Support.snap(level, placed, link.state(), resting, source, sourceState, support, link.self()), contact, support);
	}

	/**
	 * Compares world positions: wanted is placed plus expected, and actual is host plus the link's
	 * offset, each indexed by axis ordinal. Every axis must agree within 0.0001, except the
	 * block's own axis when its state is axial. Along that axis the block may slide, so instead
	 * the footprint end facing the support, added to wanted, must reach the contact location.
	 */
	private static boolean matches(Link link, BlockPos placed, Vec3 expected, Support.Contact contact, Direction support) {
		double[] wanted = {placed.getX() + expected.x, placed.getY() + expected.y, placed.getZ() + expected.z};
		double[] actual = {link.host().getX() + link.offset().x, link.host().getY() + link.offset().y, link.host().getZ() + link.offset().z};
		Direction.Axis along = Blocklogging.isAxial(link.state()) ? link.state().getValue(BlockStateProperties.AXIS) : null;

		for (Direction.Axis axis : Direction.Axis.values()) {
			if (axis != along && Math.abs(wanted[axis.ordinal()] - actual[axis.ordinal()]) > Support.EPSILON) {
				return false;
			}
		}

		if (along == null) {
			return true;
		}

		AABB footprint = OverlayShapes.of(link.state(), Vec3.ZERO).bounds();
		// footprint is the shape at zero offset, so end is measured from the block's origin;
		// min is used for a negative support direction and max otherwise. For
		// example, if that end lies 0.25 from the origin, wanted 10.0 reaches 10.25, which must
		// equal the contact's coordinate on that axis within 0.0001.
		double end = support.getAxisDirection().getStep() < 0 ? footprint.min(along) : footprint.max(along);
		double reached = wanted[along.ordinal()] + end;
		double touching = along.choose(contact.location().x, contact.location().y, contact.location().z);

		return Math.abs(reached - touching) <= Support.EPSILON;
	}

	/**
	 * Only an axial state can pass its support on, and the next link must be a block in source
	 * that shares the axis and lies on the same line. Overlays in source are tried first, skipping
	 * self so an overlay never continues onto itself. The real block at source is tried last, and
	 * only when Offsets.of gives it an offset.
	 */
	private static @Nullable Link continuation(Level level, Link link, BlockPos source) {
		if (!Blocklogging.isAxial(link.state())) {
			return null;
		}

		Direction.Axis axis = link.state().getValue(BlockStateProperties.AXIS);

		for (Overlay overlay : Cells.overlays(level, source)) {
			if (overlay != link.self()
				&& links(link, source, overlay.getState(), overlay.getOffset(), axis)) {
				return new Link(source, overlay.getState(), overlay.getOffset(), overlay, false);
			}
		}

		// Stepping from the real block back onto its own host cell would chain it to itself.
		if (link.real() && source.equals(link.host())) {
			return null;
		}

		BlockState real = Cells.realState(level, source);
		Vec3 offset = Offsets.of(level, source, real);

		return offset != null && links(link, source, real, offset, axis) ? new Link(source, real, offset, null, true) : null;
	}

	/**
	 * Two axial blocks link when they share the axis, the candidate's offset is non-zero, and
	 * their world positions agree within 0.0001 on both other axes. For example, for axis Y, host
	 * x 3 with offset 0.5 and pos x 4 with offset -0.5 both give 3.5. A zero-offset block never
	 * links, so reaching an on-grid block ends the walk as justified.
	 */
	private static boolean links(Link link, BlockPos pos, BlockState state, Vec3 offset, Direction.Axis axis) {
		if (!Blocklogging.isAxial(state)
			|| state.getValue(BlockStateProperties.AXIS) != axis
			|| Overlays.isZero(offset)) {
			return false;
		}

		for (Direction.Axis other : Direction.Axis.values()) {
			if (other == axis) {
				continue;
			}

			double mine = other.choose(link.host().getX(), link.host().getY(), link.host().getZ())
				+ other.choose(link.offset().x, link.offset().y, link.offset().z);
			double theirs = other.choose(pos.getX(), pos.getY(), pos.getZ())
				+ other.choose(offset.x, offset.y, offset.z);

			if (Math.abs(mine - theirs) > Support.EPSILON) {
				return false;
			}
		}

		return true;
	}

	/**
	 * One step of a walk: the hosting cell, the block's state and offset, the overlay it belongs
	 * to (null for a real block), and whether it is the real block at host.
	 */
	private record Link(BlockPos host, BlockState state, Vec3 offset, @Nullable Overlay self, boolean real) {
	}
}
