/*
 * Decides whether a block drawn at a non-zero offset is still held by something along one of its
 * supports. For each direction from Support.supports, justifiedToward walks a chain of Link
 * records. At each link it asks Support.contact for the cell the link leans on, uses reproduces to
 * check that the placement rules in Surfaces and Support would put the block exactly where it is,
 * and then uses continuation to step onto a lined-up axial block in that cell. The walk counts as
 * justified when there is no contact, the contact cell fails method_22340, or nothing continues
 * the chain; it fails on a mismatch or after MAX_LINKS steps.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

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
	public static boolean justified(class_1937 level, class_2338 host, class_2680 state, class_243 offset, @Nullable Overlay self, boolean real) {
		if (Overlays.isZero(offset)) {
			return true;
		}

		for (class_2350 support : Support.supports(state)) {
			if (justifiedToward(level, new Link(host, state, offset, self, real), support)) {
				return true;
			}
		}

		return false;
	}

	private static boolean justifiedToward(class_1937 level, Link start, class_2350 support) {
		var link = start;

		for (int step = 0; step < MAX_LINKS; step++) {
			Support.Contact contact = Support.contact(
				level, link.host(), link.state(), link.offset(), link.self(), support);

			// A missing contact, or a contact cell that method_22340 rejects, counts as held
			// rather than broken.
			if (contact == null || !level.method_22340(contact.cell())) {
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
	private static boolean reproduces(class_1937 level, Link link, Support.Contact contact, class_2350 support) {
		class_2350 face = support.method_10153();
		class_2338 source = contact.cell();
		// When the contact is the real block's own host cell, surfaceAt is told so through
		// ownCell, and sourceState becomes the default state of class_2246.field_10124 instead of
		// the real state, so the block under test is not used as its own surface.
		boolean ownCell = link.real() && source.equals(link.host());
		Surfaces.Surface surface = Surfaces.surfaceAt(level, source, link.self(), ownCell);
		class_2338 placed = source.method_10093(face);
		class_2680 sourceState = ownCell ? class_2246.field_10124.method_9564() : Cells.realState(level, source);

		for (class_243 candidate : Surfaces.candidatesFor(level, source, face, contact.location(), link.state(), surface)) {
			if (matches(link, placed, candidate, contact, support)) {
				return true;
			}

			class_243 expected = Support.snap(level, placed, link.state(), candidate, source, sourceState, support, link.self());

			if (matches(link, placed, expected, contact, support)) {
				return true;
			}
		}

		// Rebases the link's offset from host to placed so that it names the same world point. For
		// example, host (5,64,5) with offset (0.3,0,0) and placed (4,64,5) give (1.3,0,0).
		class_243 current = new class_243(
			link.host().method_10263() - placed.method_10263() + link.offset().field_1352,
			link.host().method_10264() - placed.method_10264() + link.offset().field_1351,
			link.host().method_10260() - placed.method_10260() + link.offset().field_1350);
		class_243 resting = Surfaces.restingFor(level, source, face, contact.location(), link.state(), surface, current);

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
	private static boolean matches(Link link, class_2338 placed, class_243 expected, Support.Contact contact, class_2350 support) {
		double[] wanted = {placed.method_10263() + expected.field_1352, placed.method_10264() + expected.field_1351, placed.method_10260() + expected.field_1350};
		double[] actual = {link.host().method_10263() + link.offset().field_1352, link.host().method_10264() + link.offset().field_1351, link.host().method_10260() + link.offset().field_1350};
		class_2350.class_2351 along = Blocklogging.isAxial(link.state()) ? link.state().method_11654(class_2741.field_12496) : null;

		for (class_2350.class_2351 axis : class_2350.class_2351.values()) {
			if (axis != along && Math.abs(wanted[axis.ordinal()] - actual[axis.ordinal()]) > 0.0001) {
				return false;
			}
		}

		if (along == null) {
			return true;
		}

		class_238 footprint = OverlayShapes.of(link.state(), class_243.field_1353).method_1107();
		// footprint is the shape at zero offset, so end is measured from the block's origin;
		// method_1001 is used for a negative support direction and method_990 otherwise. For
		// example, if that end lies 0.25 from the origin, wanted 10.0 reaches 10.25, which must
		// equal the contact's coordinate on that axis within 0.0001.
		double end = support.method_10171().method_10181() < 0 ? footprint.method_1001(along) : footprint.method_990(along);
		double reached = wanted[along.ordinal()] + end;
		double touching = along.method_10172(contact.location().field_1352, contact.location().field_1351, contact.location().field_1350);

		return Math.abs(reached - touching) <= 0.0001;
	}

	/**
	 * Only an axial state can pass its support on, and the next link must be a block in source
	 * that shares the axis and lies on the same line. Overlays in source are tried first, skipping
	 * self so an overlay never continues onto itself. The real block at source is tried last, and
	 * only when Offsets.of gives it an offset.
	 */
	private static @Nullable Link continuation(class_1937 level, Link link, class_2338 source) {
		if (!Blocklogging.isAxial(link.state())) {
			return null;
		}

		class_2350.class_2351 axis = link.state().method_11654(class_2741.field_12496);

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

		class_2680 real = Cells.realState(level, source);
		class_243 offset = Offsets.of(level, source, real);

		return offset != null && links(link, source, real, offset, axis) ? new Link(source, real, offset, null, true) : null;
	}

	/**
	 * Two axial blocks link when they share the axis, the candidate's offset is non-zero, and
	 * their world positions agree within 0.0001 on both other axes. For example, for axis Y, host
	 * x 3 with offset 0.5 and pos x 4 with offset -0.5 both give 3.5. A zero-offset block never
	 * links, so reaching an on-grid block ends the walk as justified.
	 */
	private static boolean links(Link link, class_2338 pos, class_2680 state, class_243 offset, class_2350.class_2351 axis) {
		if (!Blocklogging.isAxial(state)
			|| state.method_11654(class_2741.field_12496) != axis
			|| Overlays.isZero(offset)) {
			return false;
		}

		for (class_2350.class_2351 other : class_2350.class_2351.values()) {
			if (other == axis) {
				continue;
			}

			double mine = other.method_10173(link.host().method_10263(), link.host().method_10264(), link.host().method_10260())
				+ other.method_10172(link.offset().field_1352, link.offset().field_1351, link.offset().field_1350);
			double theirs = other.method_10173(pos.method_10263(), pos.method_10264(), pos.method_10260())
				+ other.method_10172(offset.field_1352, offset.field_1351, offset.field_1350);

			if (Math.abs(mine - theirs) > 0.0001) {
				return false;
			}
		}

		return true;
	}

	/**
	 * One step of a walk: the hosting cell, the block's state and offset, the overlay it belongs
	 * to (null for a real block), and whether it is the real block at host.
	 */
	private record Link(class_2338 host, class_2680 state, class_243 offset, @Nullable Overlay self, boolean real) {
	}
}
