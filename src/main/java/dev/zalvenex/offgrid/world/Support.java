/*
 * Decides whether a block, possibly offset or placed as an overlay, is held by what lies next to
 * it, and where an offset should land against that. supports lists the faces a block hangs from.
 * contact works from the block's shape bounds to find the cell holding its face on that side and
 * the centre of that face. faces collects the support's boxes, together with the other overlays
 * there, whose planes meet that side, and merges the ones that adjoin. holdsCentre requires the
 * block's centre to fall within one of those faces. holds uses faces to decide whether the block
 * is held, and snap uses them to recentre a block on a narrower face.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.OffgridTags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2741;
import net.minecraft.class_3726;
import net.minecraft.class_7713;

import org.jetbrains.annotations.Nullable;

/**
 * What a block rests on: the faces it is held from, where its shape meets them, and whether
 * anything there holds it.
 */
public final class Support {
    /** Tolerance for comparing face positions. */
    public static final double EPSILON = 0.0001;

    private Support() {
    }

    /**
     * The face the block hangs from.
     */
    public static class_2350 direction(class_2680 state) {
        // Properties are checked in a fixed order and the first one present decides; a state with
        // none of them hangs from field_11033.
        if (state.method_28498(class_2741.field_12555)) {
            return switch (state.method_11654(class_2741.field_12555)) {
                case field_12475 -> class_2350.field_11033;
                case field_12473 -> class_2350.field_11036;
                // For this attach value the face is the opposite of the facing property, falling
                // back to field_11033 when the state has no such property.
                case field_12471 ->
                        state.method_28498(class_2741.field_12481)
                                ? state.method_11654(class_2741.field_12481).method_10153()
                                : class_2350.field_11033;
            };
        }
        if (state.method_28498(class_2741.field_16561)
                && state.method_11654(class_2741.field_16561)) {
            return class_2350.field_11036;
        }
        // Tagged blocks hang from the face opposite their facing; a tagged block with neither
        // facing property falls through to the checks below.
        if (state.method_26164(OffgridTags.FACING_ATTACHING)) {
            if (state.method_28498(class_2741.field_12481)) {
                return state.method_11654(class_2741.field_12481).method_10153();
            }
            if (state.method_28498(class_2741.field_12525)) {
                return state.method_11654(class_2741.field_12525).method_10153();
            }
        }
        if (state.method_26204() instanceof class_7713) {
            return class_2350.field_11036;
        }
        return class_2350.field_11033;
    }

    /** Whether the block is held from that face: along its axis for axial blocks, otherwise its single direction. */
    public static boolean heldFrom(class_2680 state, class_2350 support) {
        // Axial blocks accept either end of their axis, so both faces of that axis answer true.
        if (Blocklogging.isAxial(state)) {
            return state.method_11654(class_2741.field_12496) == support.method_10166();
        }

        return direction(state) == support;
    }

    /**
     * Every face the block can be held from.
     *
     * <p>Both ends of its axis for the axial family, otherwise the single face
     * from {@link #direction(class_2680)}.
     */
    public static List<class_2350> supports(class_2680 state) {
        if (!Blocklogging.isAxial(state)) {
            return List.of(direction(state));
        }
        // Both ends of the axis, field_11060 first, which is also the order contacts returns them
        // in.
        final class_2350.class_2351 axis = state.method_11654(class_2741.field_12496);
        return List.of(class_2350.method_10169(axis, class_2350.class_2352.field_11060),
                class_2350.method_10169(axis, class_2350.class_2352.field_11056));
    }

    /**
     * Whether anything holds the block.
     *
     * <p>An offset block defers to {@link OffsetSources}; a block that can be blocklogged always
     * holds. Otherwise each support face is tested against the cell its shape meets, using
     * {@code replaceOwn} in place of the block's own cell when given.
     *
     * @param level      the level
     * @param pos        the block's cell
     * @param state      the block
     * @param offset     the block's offset
     * @param ignore     the overlay being tested, left out of the support's shape
     * @param replaceOwn the state to read at the block's own cell, or null for the real one
     * @param grid       passed on to the offset check
     * @return true if the block is held
     */
    public static boolean holds(class_1937 level, class_2338 pos, class_2680 state, class_243 offset,
                                @Nullable Overlay ignore, @Nullable class_2680 replaceOwn, boolean grid) {
        // Any non-zero offset goes to OffsetSources and skips the face tests below.
        if (!Overlays.isZero(offset)) {
            return OffsetSources.justified(level, pos, state, offset, ignore, grid);
        }
        // Blocks that can be blocklogged count as held before any shape is built.
        if (Blocklogging.canBlocklog(state)) {
            return true;
        }

        for (class_2350 face : supports(state)) {
            final Contact contact = contact(level, pos, state, offset, ignore, face);
            // An empty shape gives no contact and counts as held.
            if (contact == null) {
                return true;
            }
            final class_2338 below = contact.cell();
            // A support in an unloaded cell is skipped rather than failing the block; if every
            // face lands in unloaded cells the result is false.
            if (!level.method_22340(below)) {
                continue;
            }
            // replaceOwn is used only when the contact lies in the block's own cell, which happens
            // when the shape's face sits inside that cell rather than on its edge.
            final class_2680 belowReal = below.equals(pos) && replaceOwn != null
                    ? replaceOwn
                    : Cells.realState(level, below);

            // One holding face is enough, so an axial block passes if either end holds.
            if (holdsAgainst(level, pos, state, offset, ignore, below, belowReal, face)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any of the block's support contacts lies in the changed cell.
     *
     * @param level   the level
     * @param pos     the block's cell
     * @param changed the cell to test
     */
    public static boolean dependsOn(class_1937 level, class_2338 pos, class_2680 state, class_243 offset,
                                    @Nullable Overlay ignore, class_2338 changed) {
        for (class_2350 face : supports(state)) {
            final Contact contact = contact(level, pos, state, offset, ignore, face);
            // A face with an empty shape never matches, so such a block depends on no cell.
            if (contact != null && contact.cell().equals(changed)) {
                return true;
            }
        }
        return false;
    }

    public static List<Contact> contacts(class_1937 level, class_2338 pos, class_2680 state, class_243 offset,
                                         @Nullable Overlay ignore) {
        // Capacity 2 fits the most faces supports can return.
        final List<Contact> contacts = new ArrayList<>(2);
        for (class_2350 face : supports(state)) {
            final Contact contact = contact(level, pos, state, offset, ignore, face);
            if (contact != null) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Where the block at {@code pos} meets a support in {@code direction}: the cell holding that
     * face of its shape and the centre of the face. Null if the shape is empty.
     */
    @Nullable
    public static Contact contact(class_1937 level, class_2338 pos, class_2680 state, class_243 offset,
                                  @Nullable Overlay ignore, class_2350 direction) {
        // Bounds are relative to pos, which is why both the cell step and the final location add
        // pos back.
        final class_265 shape = OverlayShapes.of(level, pos, state, offset, ignore);
        if (shape.method_1110()) {
            return null;
        }

        final class_238 bounds = shape.method_1107();
        final class_2350.class_2351 axis = direction.method_10166();
        final int step = direction.method_10171().method_10181();
        // For a negative direction the face is the shape's minimum on the axis, otherwise its
        // maximum.
        final double plane = step < 0 ? bounds.method_1001(axis) : bounds.method_990(axis);

        // The plane is nudged by EPSILON toward the direction before flooring, so a face on a cell
        // edge lands in the neighbour. Plane 0.0 with step -1 gives floor(-0.0001) = -1, plane 1.0
        // with step +1 gives 1, and plane 0.5 either way gives 0, the block's own cell.
        final int delta = (int) Math.floor(plane + (step * EPSILON));
        // delta counts whole cells along the axis, so a shape reaching plane 2.3 moves two cells.
        final class_2338 cell = delta == 0
                ? pos
                : pos.method_10079(class_2350.method_10169(axis,
                delta < 0 ? class_2350.class_2352.field_11060 : class_2350.class_2352.field_11056),
                Math.abs(delta));

        // The bounds' centre on every axis; the contact axis is then replaced by the face plane,
        // which makes it the face's centre.
        final double[] map = {
                (bounds.field_1323 + bounds.field_1320) * 0.5,
                (bounds.field_1322 + bounds.field_1325) * 0.5,
                (bounds.field_1321 + bounds.field_1324) * 0.5
        };
        map[axis.ordinal()] = plane;
        return new Contact(cell, new class_243(
                pos.method_10263() + map[0],
                pos.method_10264() + map[1],
                pos.method_10260() + map[2]));
    }

    /** One support's holding test: the shape's centre lies on one of the support's faces. */
    private static boolean holdsAgainst(class_1937 level, class_2338 pos, class_2680 state, class_243 offset,
                                        @Nullable Overlay ignore, class_2338 below, class_2680 reference,
                                        class_2350 direction) {
        // An empty reference with no overlays in its cell cannot hold anything.
        if (reference.method_26215() && !Cells.hasOverlays(level, below)) {
            return false;
        }

        final class_265 shape = OverlayShapes.of(level, pos, state, offset, ignore);
        if (shape.method_1110()) {
            // An empty shape counts as held, matching how holds treats a missing contact.
            return true;
        }

        // In the support's frame, where its faces live
        final class_238 bounds = shape.method_1107().method_989(pos.method_10263() - below.method_10263(),
                pos.method_10264() - below.method_10264(), pos.method_10260() - below.method_10260());
        // Any single face that holds the centre is enough.
        for (class_238 face : faces(level, below, reference, ignore, direction, bounds)) {
            if (holdsCentre(face, bounds, direction.method_10166())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where the offset lands against a support: on the first face that holds the block's centre,
     * the block is centred along each lateral axis where that face is narrower than the block.
     * Otherwise the offset is returned unchanged.
     *
     * @param level        the level
     * @param pos          the offset block's cell
     * @param state        the offset block
     * @param offset       where the shape currently is
     * @param supportPos   the contacting support's cell
     * @param reference    what the support resolved to
     * @param direction    the face the contact is taken on
     * @return the offset to place it at
     */
    public static class_243 snap(class_1937 level, class_2338 pos, class_2680 state, class_243 offset,
                                 class_2338 supportPos, class_2680 reference, class_2350 direction) {
        return snap(level, pos, state, offset, supportPos, reference, direction, null);
    }

    /** As {@link #snap(class_1937, class_2338, class_2680, class_243, class_2338, class_2680, class_2350)},
    holding its own placement out of the support's shape. */
    public static class_243 snap(class_1937 level, class_2338 pos, class_2680 state, class_243 offset,
                                 class_2338 supportPos, class_2680 reference, class_2350 direction,
                                 @Nullable Overlay own) {
        // There is nothing to snap to against an empty support.
        if (reference.method_26215()) {
            return offset;
        }

        // The block's shape outside any level, moved by the offset into the support's frame
        final class_265 raw = state.method_26172(class_2682.field_12294, class_2338.field_10980,
                class_3726.method_16194());
        // A state with no shape keeps its offset.
        if (raw.method_1110()) {
            return offset;
        }
        final class_238 shape = raw.method_1107()
                .method_989(offset.field_1352 + pos.method_10263() - supportPos.method_10263(),
                        offset.field_1351 + pos.method_10264() - supportPos.method_10264(),
                        offset.field_1350 + pos.method_10260() - supportPos.method_10260());
        final class_2350.class_2351 axis = direction.method_10166();

        // own is left out of the support's shape, so a block being placed is not taken as its own
        // support.
        for (class_238 face : faces(level, supportPos, reference, own, direction, shape)) {
            if (!holdsCentre(face, shape, axis)) {
                continue;
            }
            // Centre it on the face along every lateral axis where the face is narrower
            final double[] cant = new double[3];
            for (class_2350.class_2351 perpendicular : class_2350.class_2351.values()) {
                if (perpendicular == axis) {
                    continue;
                }
                final double supportWidth = face.method_990(perpendicular) - face.method_1001(perpendicular);
                final double shapeWidth = shape.method_990(perpendicular) - shape.method_1001(perpendicular);
                // Only a narrower face recentres; an equal or wider one leaves that axis alone.
                if (supportWidth < shapeWidth - EPSILON) {
                    // The shift that moves the shape's centre onto the face's centre. For example,
                    // a face from 0.5 to 0.75 and a shape from 0.0 to 1.0 give (0.5 + 0.75 - 0.0 -
                    // 1.0) / 2 = 0.125, moving the centre from 0.5 to 0.625.
                    cant[perpendicular.ordinal()] = (face.method_1001(perpendicular)
                            + face.method_990(perpendicular) - shape.method_1001(perpendicular)
                            - shape.method_990(perpendicular)) * 0.5;
                }
            }
            // Only the first face that holds is used, and later ones are never looked at.
            return offset.method_1031(cant[0], cant[1], cant[2]);
        }
        return offset;
    }

    /** The faces the block can come to rest on, in the support's frame. */
    private static List<class_238> faces(class_1937 level, class_2338 supportPos, class_2680 reference,
                                         @Nullable Overlay ignore, class_2350 direction, class_238 shape) {
        final class_2350.class_2351 axis = direction.method_10166();
        final int step = direction.method_10171().method_10181();
        // The side of the block's shape that meets the support: its minimum for a negative
        // direction, otherwise its maximum.
        final double contact = step < 0 ? shape.method_1001(axis) : shape.method_990(axis);

        // A reference for which method_45474 holds adds an empty shape, so only overlays can give
        // it faces.
        class_265 supportShape = reference.method_45474()
                ? class_259.method_1073()
                : reference.method_26222(level, supportPos);

        // Overlays in the support cell add to its shape, except the one being tested
        for (final Overlay other : Cells.overlays(level, supportPos)) {
            // Skipped both by identity and, for a non-negative id, by a matching id, so a separate
            // instance of the tested overlay is left out too.
            if (other == ignore || (ignore != null && ignore.getId() >= 0 && other.getId() == ignore.getId())) {
                continue;
            }
            final class_265 otherShape = OverlayShapes.support(level, supportPos, other);
            if (!otherShape.method_1110()) {
                supportShape = class_259.method_1084(supportShape, otherShape);
            }
        }
        // True when the contact side lies on the cell's edge, at 0 or 1.
        final boolean boundary = Math.abs(contact) <= EPSILON || Math.abs(contact - 1.0) <= EPSILON;

        final List<class_238> faces = new ArrayList<>();
        for (class_238 box : supportShape.method_1090()) {
            // A support box meets the block with its opposite side: its maximum for a negative
            // direction.
            final double plane = step < 0 ? box.method_990(axis) : box.method_1001(axis);
            // On a cell edge, a box spanning the contact plane also counts; for example, contact
            // 0.0 and a box from -0.5 to 0.5.
            final boolean through = boundary
                    && box.method_1001(axis) < contact - EPSILON
                    && box.method_990(axis) > contact + EPSILON;
            if (Math.abs(plane - contact) <= EPSILON || through) {
                faces.add(box);
            }
        }

        // Join boxes that meet edge to edge until none remain
        boolean merged = true;
        // Repeats until a pass joins nothing, since each join can make a new adjoining pair.
        while (merged) {
            merged = mergeAdjacent(faces, axis);
        }
        return faces;
    }

    /** Merges any two faces that meet edge to edge into one. */
    private static boolean mergeAdjacent(List<class_238> faces, class_2350.class_2351 axis) {
        for (int index = 0; index < faces.size(); index++) {
            for (int other = index + 1; other < faces.size(); other++) {
                final class_238 joined = join(faces.get(index), faces.get(other), axis);
                if (joined != null) {
                    // The list changes mid-scan, so the method returns at once and the caller
                    // starts a fresh pass.
                    faces.set(index, joined);
                    faces.remove(other);
                    return true;
                }
            }
        }
        return false;
    }

    /** The union of two faces meeting edge to edge, or null. */
    @Nullable
    private static class_238 join(class_238 first, class_238 second, class_2350.class_2351 axis) {
        for (class_2350.class_2351 along : class_2350.class_2351.values()) {
            if (along == axis) {
                continue;
            }
            final class_2350.class_2351 across = remaining(axis, along);
            // Boxes join along one lateral axis when they share the same span on the other lateral
            // axis and touch or overlap on this one. For example, faces from 0 to 0.5 and from 0.5
            // to 1 with the same span across become one face from 0 to 1.
            final boolean sameSpan = Math.abs(first.method_1001(across) - second.method_1001(across)) <= EPSILON
                    && Math.abs(first.method_990(across) - second.method_990(across)) <= EPSILON;
            final boolean touching = first.method_990(along) >= second.method_1001(along) - EPSILON
                    && second.method_990(along) >= first.method_1001(along) - EPSILON;
            if (sameSpan && touching) {
                // The joined box spans both boxes on every axis, including the contact axis, where
                // they are not compared.
                return first.method_991(second);
            }
        }
        return null;
    }

    private static class_2350.class_2351 remaining(class_2350.class_2351 first, class_2350.class_2351 second) {
        for (class_2350.class_2351 axis : class_2350.class_2351.values()) {
            if (axis != first && axis != second) {
                return axis;
            }
        }
        // Not reached from join, which always passes two different axes.
        return first;
    }

    /** The shape's centre, within the face, along both lateral axes. */
    private static boolean holdsCentre(class_238 face, class_238 shape, class_2350.class_2351 axis) {
        for (class_2350.class_2351 lateral : class_2350.class_2351.values()) {
            if (lateral == axis) {
                continue;
            }
            // The margin of EPSILON lets a centre lying exactly on a face's edge still hold.
            final double centre = (shape.method_1001(lateral) + shape.method_990(lateral)) * 0.5;
            if (centre < face.method_1001(lateral) - EPSILON || centre > face.method_990(lateral) + EPSILON) {
                return false;
            }
        }
        return true;
    }

    /** The cell a block's support face lies in, and the centre of that face. */
    public record Contact(class_2338 cell, class_243 location) {
    }
}
