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

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.block.CeilingHangingSignBlock;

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
    public static Direction direction(BlockState state) {
        // Properties are checked in a fixed order and the first one present decides; a state with
        // none of them hangs from DOWN.
        if (state.hasProperty(BlockStateProperties.ATTACH_FACE)) {
            return switch (state.getValue(BlockStateProperties.ATTACH_FACE)) {
                case FLOOR -> Direction.DOWN;
                case CEILING -> Direction.UP;
                // For this attach value the face is the opposite of the facing property, falling
                // back to DOWN when the state has no such property.
                case WALL ->
                        state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite()
                                : Direction.DOWN;
            };
        }
        if (state.hasProperty(BlockStateProperties.HANGING)
                && state.getValue(BlockStateProperties.HANGING)) {
            return Direction.UP;
        }
        // Tagged blocks hang from the face opposite their facing; a tagged block with neither
        // facing property falls through to the checks below.
        if (state.is(OffgridTags.FACING_ATTACHING)) {
            if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                return state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
            }
            if (state.hasProperty(BlockStateProperties.FACING)) {
                return state.getValue(BlockStateProperties.FACING).getOpposite();
            }
        }
        if (state.getBlock() instanceof CeilingHangingSignBlock) {
            return Direction.UP;
        }
        return Direction.DOWN;
    }

    /** Whether the block is held from that face: along its axis for axial blocks, otherwise its single direction. */
    public static boolean heldFrom(BlockState state, Direction support) {
        // Axial blocks accept either end of their axis, so both faces of that axis answer true.
        if (Blocklogging.isAxial(state)) {
            return state.getValue(BlockStateProperties.AXIS) == support.getAxis();
        }

        return direction(state) == support;
    }

    /**
     * Every face the block can be held from.
     *
     * <p>Both ends of its axis for the axial family, otherwise the single face
     * from {@link #direction(BlockState)}.
     */
    public static List<Direction> supports(BlockState state) {
        if (!Blocklogging.isAxial(state)) {
            return List.of(direction(state));
        }
        // Both ends of the axis, NEGATIVE first, which is also the order contacts returns them
        // in.
        final Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
        return List.of(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE),
                Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE));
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
    public static boolean holds(Level level, BlockPos pos, BlockState state, Vec3 offset,
                                @Nullable Overlay ignore, @Nullable BlockState replaceOwn, boolean grid) {
        // Any non-zero offset goes to OffsetSources and skips the face tests below.
        if (!Overlays.isZero(offset)) {
            return OffsetSources.justified(level, pos, state, offset, ignore, grid);
        }
        // Blocks that can be blocklogged count as held before any shape is built.
        if (Blocklogging.canBlocklog(state)) {
            return true;
        }

        for (Direction face : supports(state)) {
            final Contact contact = contact(level, pos, state, offset, ignore, face);
            // An empty shape gives no contact and counts as held.
            if (contact == null) {
                return true;
            }
            final BlockPos supportPos = contact.cell();
            // A support in an unloaded cell is skipped rather than failing the block; if every
            // face lands in unloaded cells the result is false.
            if (!level.hasChunkAt(supportPos)) {
                continue;
            }
            // replaceOwn is used only when the contact lies in the block's own cell, which happens
            // when the shape's face sits inside that cell rather than on its edge.
            final BlockState reference = supportPos.equals(pos) && replaceOwn != null
                    ? replaceOwn
                    : Cells.realState(level, supportPos);

            // One holding face is enough, so an axial block passes if either end holds.
            if (holdsAgainst(level, pos, state, offset, ignore, supportPos, reference, face)) {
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
    public static boolean dependsOn(Level level, BlockPos pos, BlockState state, Vec3 offset,
                                    @Nullable Overlay ignore, BlockPos changed) {
        for (Direction face : supports(state)) {
            final Contact contact = contact(level, pos, state, offset, ignore, face);
            // A face with an empty shape never matches, so such a block depends on no cell.
            if (contact != null && contact.cell().equals(changed)) {
                return true;
            }
        }
        return false;
    }

    public static List<Contact> contacts(Level level, BlockPos pos, BlockState state, Vec3 offset,
                                         @Nullable Overlay ignore) {
        // Capacity 2 fits the most faces supports can return.
        final List<Contact> contacts = new ArrayList<>(2);
        for (Direction face : supports(state)) {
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
    public static Contact contact(Level level, BlockPos pos, BlockState state, Vec3 offset,
                                  @Nullable Overlay ignore, Direction direction) {
        // Bounds are relative to pos, which is why both the cell step and the final location add
        // pos back.
        final VoxelShape shape = OverlayShapes.of(level, pos, state, offset, ignore);
        if (shape.isEmpty()) {
            return null;
        }

        final AABB bounds = shape.bounds();
        final Direction.Axis axis = direction.getAxis();
        final int step = direction.getAxisDirection().getStep();
        // For a negative direction the face is the shape's minimum on the axis, otherwise its
        // maximum.
        final double plane = step < 0 ? bounds.min(axis) : bounds.max(axis);

        // The plane is nudged by EPSILON toward the direction before flooring, so a face on a cell
        // edge lands in the neighbour. Plane 0.0 with step -1 gives floor(-0.0001) = -1, plane 1.0
        // with step +1 gives 1, and plane 0.5 either way gives 0, the block's own cell.
        final int delta = (int) Math.floor(plane + (step * EPSILON));
        // delta counts whole cells along the axis, so a shape reaching plane 2.3 moves two cells.
        final BlockPos cell = delta == 0
                ? pos
                : pos.relative(Direction.fromAxisAndDirection(axis,
                delta < 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE),
                Math.abs(delta));

        // The bounds' centre on every axis; the contact axis is then replaced by the face plane,
        // which makes it the face's centre.
        final double[] centre = {
                (bounds.minX + bounds.maxX) * 0.5,
                (bounds.minY + bounds.maxY) * 0.5,
                (bounds.minZ + bounds.maxZ) * 0.5
        };
        centre[axis.ordinal()] = plane;
        return new Contact(cell, new Vec3(
                pos.getX() + centre[0],
                pos.getY() + centre[1],
                pos.getZ() + centre[2]));
    }

    /** One support's holding test: the shape's centre lies on one of the support's faces. */
    private static boolean holdsAgainst(Level level, BlockPos pos, BlockState state, Vec3 offset,
                                        @Nullable Overlay ignore, BlockPos supportPos, BlockState reference,
                                        Direction direction) {
        // An empty reference with no overlays in its cell cannot hold anything.
        if (reference.isAir() && !Cells.hasOverlays(level, supportPos)) {
            return false;
        }

        final VoxelShape shape = OverlayShapes.of(level, pos, state, offset, ignore);
        if (shape.isEmpty()) {
            // An empty shape counts as held, matching how holds treats a missing contact.
            return true;
        }

        // In the support's frame, where its faces live
        final AABB bounds = shape.bounds().move(pos.getX() - supportPos.getX(),
                pos.getY() - supportPos.getY(), pos.getZ() - supportPos.getZ());
        // Any single face that holds the centre is enough.
        for (AABB face : faces(level, supportPos, reference, ignore, direction, bounds)) {
            if (holdsCentre(face, bounds, direction.getAxis())) {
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
    public static Vec3 snap(Level level, BlockPos pos, BlockState state, Vec3 offset,
                                 BlockPos supportPos, BlockState reference, Direction direction) {
        return snap(level, pos, state, offset, supportPos, reference, direction, null);
    }

    /** As {@link #snap(Level, BlockPos, BlockState, Vec3, BlockPos, BlockState, Direction)},
    holding its own placement out of the support's shape. */
    public static Vec3 snap(Level level, BlockPos pos, BlockState state, Vec3 offset,
                                 BlockPos supportPos, BlockState reference, Direction direction,
                                 @Nullable Overlay own) {
        // There is nothing to snap to against an empty support.
        if (reference.isAir()) {
            return offset;
        }

        // The block's shape outside any level, moved by the offset into the support's frame
        final VoxelShape raw = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
                CollisionContext.empty());
        // A state with no shape keeps its offset.
        if (raw.isEmpty()) {
            return offset;
        }
        final AABB shape = raw.bounds()
                .move(offset.x + pos.getX() - supportPos.getX(),
                        offset.y + pos.getY() - supportPos.getY(),
                        offset.z + pos.getZ() - supportPos.getZ());
        final Direction.Axis axis = direction.getAxis();

        // own is left out of the support's shape, so a block being placed is not taken as its own
        // support.
        for (AABB face : faces(level, supportPos, reference, own, direction, shape)) {
            if (!holdsCentre(face, shape, axis)) {
                continue;
            }
            // Centre it on the face along every lateral axis where the face is narrower
            final double[] shift = new double[3];
            for (Direction.Axis perpendicular : Direction.Axis.values()) {
                if (perpendicular == axis) {
                    continue;
                }
                final double supportWidth = face.max(perpendicular) - face.min(perpendicular);
                final double shapeWidth = shape.max(perpendicular) - shape.min(perpendicular);
                // Only a narrower face recentres; an equal or wider one leaves that axis alone.
                if (supportWidth < shapeWidth - EPSILON) {
                    // The shift that moves the shape's centre onto the face's centre. For example,
                    // a face from 0.5 to 0.75 and a shape from 0.0 to 1.0 give (0.5 + 0.75 - 0.0 -
                    // 1.0) / 2 = 0.125, moving the centre from 0.5 to 0.625.
                    shift[perpendicular.ordinal()] = (face.min(perpendicular)
                            + face.max(perpendicular) - shape.min(perpendicular)
                            - shape.max(perpendicular)) * 0.5;
                }
            }
            // Only the first face that holds is used, and later ones are never looked at.
            return offset.add(shift[0], shift[1], shift[2]);
        }
        return offset;
    }

    /** The faces the block can come to rest on, in the support's frame. */
    private static List<AABB> faces(Level level, BlockPos supportPos, BlockState reference,
                                         @Nullable Overlay ignore, Direction direction, AABB shape) {
        final Direction.Axis axis = direction.getAxis();
        final int step = direction.getAxisDirection().getStep();
        // The side of the block's shape that meets the support: its minimum for a negative
        // direction, otherwise its maximum.
        final double contact = step < 0 ? shape.min(axis) : shape.max(axis);

        // A reference for which canBeReplaced holds adds an empty shape, so only overlays can give
        // it faces.
        VoxelShape supportShape = reference.canBeReplaced()
                ? Shapes.empty()
                : reference.getBlockSupportShape(level, supportPos);

        // Overlays in the support cell add to its shape, except the one being tested
        for (final Overlay other : Cells.overlays(level, supportPos)) {
            // Skipped both by identity and, for a non-negative id, by a matching id, so a separate
            // instance of the tested overlay is left out too.
            if (other == ignore || (ignore != null && ignore.getId() >= 0 && other.getId() == ignore.getId())) {
                continue;
            }
            final VoxelShape otherShape = OverlayShapes.support(level, supportPos, other);
            if (!otherShape.isEmpty()) {
                supportShape = Shapes.or(supportShape, otherShape);
            }
        }
        // True when the contact side lies on the cell's edge, at 0 or 1.
        final boolean boundary = Math.abs(contact) <= EPSILON || Math.abs(contact - 1.0) <= EPSILON;

        final List<AABB> faces = new ArrayList<>();
        for (AABB box : supportShape.toAabbs()) {
            // A support box meets the block with its opposite side: its maximum for a negative
            // direction.
            final double plane = step < 0 ? box.max(axis) : box.min(axis);
            // On a cell edge, a box spanning the contact plane also counts; for example, contact
            // 0.0 and a box from -0.5 to 0.5.
            final boolean through = boundary
                    && box.min(axis) < contact - EPSILON
                    && box.max(axis) > contact + EPSILON;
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
    private static boolean mergeAdjacent(List<AABB> faces, Direction.Axis axis) {
        for (int index = 0; index < faces.size(); index++) {
            for (int other = index + 1; other < faces.size(); other++) {
                final AABB joined = join(faces.get(index), faces.get(other), axis);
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
    private static AABB join(AABB first, AABB second, Direction.Axis axis) {
        for (Direction.Axis along : Direction.Axis.values()) {
            if (along == axis) {
                continue;
            }
            final Direction.Axis across = remaining(axis, along);
            // Boxes join along one lateral axis when they share the same span on the other lateral
            // axis and touch or overlap on this one. For example, faces from 0 to 0.5 and from 0.5
            // to 1 with the same span across become one face from 0 to 1.
            final boolean sameSpan = Math.abs(first.min(across) - second.min(across)) <= EPSILON
                    && Math.abs(first.max(across) - second.max(across)) <= EPSILON;
            final boolean touching = first.max(along) >= second.min(along) - EPSILON
                    && second.max(along) >= first.min(along) - EPSILON;
            if (sameSpan && touching) {
                // The joined box spans both boxes on every axis, including the contact axis, where
                // they are not compared.
                return first.minmax(second);
            }
        }
        return null;
    }

    private static Direction.Axis remaining(Direction.Axis first, Direction.Axis second) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != first && axis != second) {
                return axis;
            }
        }
        // Not reached from join, which always passes two different axes.
        return first;
    }

    /** The shape's centre, within the face, along both lateral axes. */
    private static boolean holdsCentre(AABB face, AABB shape, Direction.Axis axis) {
        for (Direction.Axis lateral : Direction.Axis.values()) {
            if (lateral == axis) {
                continue;
            }
            // The margin of EPSILON lets a centre lying exactly on a face's edge still hold.
            final double centre = (shape.min(lateral) + shape.max(lateral)) * 0.5;
            if (centre < face.min(lateral) - EPSILON || centre > face.max(lateral) + EPSILON) {
                return false;
            }
        }
        return true;
    }

    /** The cell a block's support face lies in, and the centre of that face. */
    public record Contact(BlockPos cell, Vec3 location) {
    }
}
