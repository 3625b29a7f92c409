/*
 * Decides when a single slab-like block and another piece combine into a mixed slab, builds the
 * mixed slab's outer state, and reads, replaces, rotates and targets its two halves. Registered
 * SlabFamily instances decide what counts as a single, which side it takes and how two pieces
 * combine; the first family whose isSingle accepts a state handles it. Both placement and
 * moving-block merging resolve through family.combine and mixedState, then store the halves in a
 * MixedSlabBlockEntity. Scoped values let code deep inside a placement or a half-entity call learn
 * which half is placed or viewed at a position.
 */
package dev.zalvenex.offgrid.slab;

import dev.zalvenex.offgrid.registry.OffgridBlocks;
import dev.zalvenex.offgrid.world.BlockEntities;
import dev.zalvenex.offgrid.world.MovingBlockData;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Players;
import dev.zalvenex.offgrid.world.Scope;
import dev.zalvenex.offgrid.world.SubLevelSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3619;
import net.minecraft.class_5547;

import org.jetbrains.annotations.Nullable;

/**
 * Mixed slab state, geometry, targeting, and placement helpers.
 */
public final class MixedSlabs {

    /** A half state viewed at a position. */
    public record HalfView(class_2338 pos, class_2680 state) {}

    /** The state a merge results in, its two halves, and which half stays in place. */
    public record Merge(class_2680 state, class_2680 first, class_2680 second, MovingBlockData.Stationary stationary) {}

    private MixedSlabs() {}

    /** Extra distance added to the reach when tracing a viewer's look. */
    private static final double REACH_MARGIN = 1.0D;

    /** Each axis' two half boxes: index 0 is the minimum half, 1 the maximum. */
    private static final class_265[][] HALF_SHAPES = {
        {class_259.method_1081(0.0D, 0.0D, 0.0D, 0.5D, 1.0D, 1.0D), class_259.method_1081(0.5D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D)},
        {class_259.method_1081(0.0D, 0.0D, 0.0D, 1.0D, 0.5D, 1.0D), class_259.method_1081(0.0D, 0.5D, 0.0D, 1.0D, 1.0D, 1.0D)},
        {class_259.method_1081(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 0.5D), class_259.method_1081(0.0D, 0.0D, 0.5D, 1.0D, 1.0D, 1.0D)}
    };

    /**
     * Families are tried in insertion order and the first match wins, so a family added later only
     * handles states that no earlier family claims.
     */
    private static final List<SlabFamily> FAMILIES = new ArrayList<>(List.of(new HorizontalSlabs()));
    private static final List<UnaryOperator<class_2248>> PARENTS = new ArrayList<>();

    /** Register a further slab family. */
    public static void addFamily(SlabFamily family) {FAMILIES.add(family);}

    /** Register a mapping from a block to its parent material. */
    public static void addParent(UnaryOperator<class_2248> parent) {PARENTS.add(parent);}

    /** Resolve a block through every registered mapping in turn. */
    public static class_2248 parentOf(class_2248 block) {
        // Mappings are chained in registration order, each one receiving the previous result; with
        // no mappings a block is its own parent.
        var parent = block;
        for (var mapping : PARENTS) parent = mapping.apply(parent);
        return parent;
    }

    private static boolean sameMaterial(class_2248 a, class_2248 b) {
        // Blocks are the same material when identical or when they resolve to the same parent;
        // such pairs are never mixed here.
        return a == b || parentOf(a) == parentOf(b);
    }

    /** The first family the state is a single of. */
    private static @Nullable SlabFamily familyOf(class_2680 existing) {
        for (var family : FAMILIES) if (family.isSingle(existing)) return family;
        return null;
    }

    /** Whether the held block item, of another material, can enter the existing single's empty half. */
    public static boolean canMergeInto(class_2680 existing, class_1750 context) {
        var family = familyOf(existing);
        // Only block items qualify; the held block must differ in material from the existing
        // single and belong to the same family.
        if (family == null || !(context.method_8041().method_7909() instanceof class_1747 item)) return false;
        var block = item.method_7711();
        if (sameMaterial(block, existing.method_26204())) return false;
        if (!family.isMember(block)) return false;
        return family.entersEmptyHalf(existing, context);
    }

    /** Try to resolve a placing half state against the slot, {@code true} once the halves are in place. */
    public static boolean tryPlace(class_1750 context, class_2680 placing) {
        var level = context.method_8045();
        var pos = context.method_8037();
        var existing = level.method_8320(pos);
        // Returns false without touching the level when the materials match, when no family claims
        // the existing state, or when the pair does not combine, leaving the caller's normal
        // placement to proceed.
        if (sameMaterial(placing.method_26204(), existing.method_26204())) return false;
        var family = familyOf(existing);
        var halves = family == null ? null : family.combine(existing, placing);
        if (halves == null) return false;

        // The existing single's block entity data is captured before its block is replaced, since
        // the replacement takes away the old entity.
        class_2487 kept = existing.method_31709() ? BlockEntities.saveAt(level, pos) : null;
        if (!level.method_8652(pos, mixedState(halves.axis(), halves.first(), halves.second()), 11)) return false;

        if (level.method_8321(pos) instanceof MixedSlabBlockEntity mixed) {
            // Using the dried existing state, second is true when the existing single became the
            // first half, so the placed piece is the second half; the kept tag then goes to the
            // existing half through !second.
            boolean second = halves.first().equals(dry(existing));
            mixed.setHalves(halves.first(), halves.second());
            mixed.setHalfEntityTag(!second, kept);
            // Only the newly placed half's entity is initialised from the item, now that the slab
            // is in the level and the entity can be created.
            var entity = mixed.getHalfEntity(second);
            if (entity != null) {
                initialise(context, pos, second ? halves.second() : halves.first(), entity);
                mixed.method_5431();
                // Re-sends the slab so clients get the data written into the new half entity.
                level.method_8413(pos, level.method_8320(pos), level.method_8320(pos), 11);
            }
        }

        // A caller that opened a PLACED_HALF scope receives the placing state, which placedHalf
        // then reports.
        AtomicReference<class_2680> placed = Scope.get(Scope.PLACED_HALF);
        if (placed != null) placed.set(placing);
        return true;
    }

    /** Apply the item's data and run the placement hook for a fresh half entity, with its half in view. */
    private static void initialise(class_1750 context, class_2338 pos, class_2680 half, class_2586 entity) {
        var level = context.method_8045();
        var stack = context.method_8041();
        // Item data, the stack's components and the block's placement hook all run with the half
        // and its entity in view, so viewedHalf sees the half rather than the mixed slab while
        // they run.
        viewingHalf(level, pos, half, entity, () -> {
            class_1747.method_7714(level, context.method_8036(), pos, stack);
            entity.method_58683(stack);
            half.method_26204().method_9567(level, pos, half, context.method_8036(), stack);
        });
    }

    /** Run an action with a half state and its block entity in view. */
    public static void viewingHalf(class_1922 level, class_2338 pos, class_2680 half, @Nullable class_2586 entity, Runnable action) {
        // An immutable copy of the position is held in the scope, so later changes to a mutable
        // position passed in cannot alter the view.
        BlockEntities.viewing(entity, () ->
            Scope.run(Scope.VIEWED_HALF, new HalfView(pos.method_10062(), half), action));
    }

    /** The half state under view at a slot, or {@code null} outside a viewed call. */
    public static @Nullable class_2680 viewedHalf(class_2338 pos) {
        HalfView view = Scope.get(Scope.VIEWED_HALF);
        // A view held for a different position is ignored, so work on neighbouring slots gets
        // null.
        return view != null && view.pos().equals(pos) ? view.state() : null;
    }

    /** A half's block entity, or {@code null} if the slab is incomplete or the half has none. */
    public static @Nullable class_2586 halfEntity(class_1922 level, class_2338 pos, boolean second) {
        var entity = entity(level, pos);
        return entity == null ? null : entity.getHalfEntity(second);
    }

    /** The half state being placed, or {@code null} outside a placement. */
    public static @Nullable class_2680 placedHalf() {
        AtomicReference<class_2680> placed = Scope.get(Scope.PLACED_HALF);
        return placed == null ? null : placed.get();
    }

    /** Whether a single block would merge into a single slot at another position. */
    public static boolean mergesInto(class_1937 level, class_2338 from, class_2680 moving, class_2338 to, class_2680 fixed, class_2350 direction) {
        // A merge needs both a compatible pair and no OffgridIndex cell at either the source or
        // the target position.
        if (merge(moving, fixed, direction) == null) return false;
        return !OffgridIndex.hasCell(level, from.method_10263(), from.method_10264(), from.method_10260())
            && !OffgridIndex.hasCell(level, to.method_10263(), to.method_10264(), to.method_10260());
    }

    /** Resolve a moving single into a fixed single's free half, or {@code null} if they do not merge. */
    public static @Nullable Merge merge(class_2680 moving, class_2680 fixed, class_2350 direction) {
        var family = familyOf(fixed);
        // Pieces with a block entity never merge, and the moving state must be a single of the
        // fixed state's family.
        if (family == null || !family.isSingle(moving) || moving.method_31709() || fixed.method_31709()) return null;
        var side = family.side(moving);
        // The pieces must take opposite sides of the slot, and the moving piece's side may not
        // equal the movement direction; e.g. a fixed piece on the down side needs a moving piece
        // on the up side that is not moving up.
        if (side != family.side(fixed).method_10153() || side == direction) return null;
        var halves = family.combine(fixed, moving);
        if (halves == null) return null;
        // Identical blocks merge into the family's ordinary double form; different blocks become a
        // mixed slab.
        var state = moving.method_26204() == fixed.method_26204()
            ? family.doubled(fixed) : mixedState(halves.axis(), halves.first(), halves.second());
        // A fixed piece on the positive side of its axis is the second half, so SECOND stays in
        // place; otherwise FIRST does.
        var stationary = family.side(fixed).method_10171() == class_2350.class_2352.field_11056
            ? MovingBlockData.Stationary.SECOND : MovingBlockData.Stationary.FIRST;
        return new Merge(state, halves.first(), halves.second(), stationary);
    }

    /** Build a mixed slab state, light/opaque/weathering aggregating both halves. */
    public static class_2680 mixedState(class_2350.class_2351 axis, @Nullable class_2680 first, @Nullable class_2680 second) {
        var state = OffgridBlocks.getMixedSlab().method_9564().method_11657(MixedSlabBlock.AXIS, axis);
        // With a missing half only the axis is set, and the other properties keep their defaults.
        if (first == null || second == null) return state;

        // Light is the brighter half capped at 15, opacity needs both halves opaque, and
        // weathering is set when either half can still age; e.g. halves with light 0 and 12 give
        // 12.
        int light = Math.min(15, Math.max(first.method_26213(), second.method_26213()));
        boolean opaque = first.method_26225() && second.method_26225();
        return state
            .method_11657(MixedSlabBlock.LIGHT, light)
            .method_11657(MixedSlabBlock.OPAQUE, opaque)
            .method_11657(MixedSlabBlock.WEATHERING, isAging(first) || isAging(second));
    }

    /** Whether a half can still age into a next state. */
    public static boolean isAging(class_2680 half) {
        // A half is aging when its block is a degradable one that reports a next state for it.
        return half.method_26204() instanceof class_5547<?> weathering && weathering.method_31639(half).isPresent();
    }


    /** The mixed slab BE if complete: both halves, not empty. */
    public static @Nullable MixedSlabBlockEntity entity(class_1922 level, class_2338 pos) {
        // Incomplete slabs give null, so every helper built on this treats an air or missing half
        // as if there were no mixed slab.
        return level.method_8321(pos) instanceof MixedSlabBlockEntity mixed && mixed.isComplete() ? mixed : null;
    }

    /** The half stored at a slot, or {@code null} if the slab is incomplete. */
    public static @Nullable class_2680 half(class_1922 level, class_2338 pos, boolean second) {
        var entity = entity(level, pos);
        return entity == null ? null : entity.getHalf(second);
    }

    /** Replace one half, keeping the other. */
    public static void replaceHalf(class_1937 level, class_2338 pos, boolean second, class_2680 half) {
        var entity = entity(level, pos);
        if (entity == null) return;
        // The other half is passed back unchanged; an incomplete slab is left as it is.
        replaceHalves(level, pos, entity, second ? entity.getFirst() : half, second ? half : entity.getSecond());
    }

    /** Replace both halves and update the mixed slab state to match. */
    public static void replaceHalves(class_1937 level, class_2338 pos, MixedSlabBlockEntity entity, class_2680 first, class_2680 second) {
        var current = level.method_8320(pos);
        if (!(current.method_26204() instanceof MixedSlabBlock)) return;
        // The axis is kept from the current state while the aggregated properties are recomputed
        // from the new halves; the level is only written when the resolved state differs.
        var resolved = mixedState(current.method_11654(MixedSlabBlock.AXIS), first, second);
        entity.setHalves(first, second);
        if (resolved != current) level.method_8652(pos, resolved, 3);
    }

    /** Whether a candidate state keeps the original single's shape. */
    public static boolean keepsShape(class_2680 candidate, class_2680 original) {
        // A candidate with a block entity never keeps the shape; otherwise the first family
        // claiming the original decides, and an original that no family claims never keeps it.
        if (candidate.method_31709()) return false;
        for (var family : FAMILIES) {
            if (family.isSingle(original)) return family.keepsShape(candidate, original);
        }
        return false;
    }

    /** Resolve a mixed slab's push reaction, blocked if either half is immovable or has a block entity. */
    public static class_3619 pushReaction(class_1922 level, class_2338 pos, class_3619 original) {
        var entity = entity(level, pos);
        if (entity == null) return original;
        // Halves are read without null checks because entity() only returns complete slabs;
        // movement is blocked when either half blocks pushing, has a hardness of -1, or has a
        // block entity.
        if (!isImmovable(entity.getFirst(), level, pos)
            && !isImmovable(entity.getSecond(), level, pos)
            && !entity.getFirst().method_31709()
            && !entity.getSecond().method_31709()
        ) return original;
        return class_3619.field_15972;
    }

    /** The state with waterlogging removed, if it has the property. */
    public static class_2680 dry(class_2680 state) {
        // Only states with the waterlogged property change; all others pass through as they are.
        return state.method_28498(class_2741.field_12508)
            ? state.method_11657(class_2741.field_12508, false) : state;
    }

    /** A half's shape on an axis: the minimum half, or the maximum for the second. */
    public static class_265 halfShape(class_2350.class_2351 axis, boolean second) {
        // The row is chosen by axis ordinal in X, Y, Z order, and the column is 0 for the minimum
        // half and 1 for the maximum.
        return HALF_SHAPES[axis.ordinal()][second ? 1 : 0];
    }

    /** Whether a viewer looking at a slot targets its second half. */
    public static boolean targetsSecond(class_1297 viewer, class_2338 pos, class_2350.class_2351 axis) {
        var level = viewer.method_37908();
        var eye = viewer.method_33571();
        // Non-players use a fixed reach of 6; the margin lengthens the traced ray beyond the
        // reach.
        double reach = viewer instanceof class_1657 player ? Players.reach(player) : 6.0D;
        // Both ends of the ray are converted with SubLevelSpace.toLocal for the slot before
        // tracing against its unit box.
        var localEye = SubLevelSpace.toLocal(level, pos, eye);
        var localEnd = SubLevelSpace.toLocal(level, pos, eye.method_1019(viewer.method_5828(1.0F).method_1021(reach + REACH_MARGIN)));
        // If the ray misses the box, the eye position is used as the hit point.
        var hit = new class_238(pos).method_992(localEye, localEnd).orElse(localEye);
        // This is the hit's depth into the slot along the axis, where more than 0.5 means the
        // maximum half; e.g. on Y, a hit at pos.y + 0.7 gives 0.7 and targets the second half.
        double along = axis.method_10172(hit.field_1352 - pos.method_10263(), hit.field_1351 - pos.method_10264(), hit.field_1350 - pos.method_10260());
        // A hit right on the middle plane is decided by which side the eye is on
        if (Math.abs(along - 0.5D) < 1.0E-4D) {
            // E.g. a hit at exactly 0.5 seen from an eye at 0.9 along the axis targets the second
            // half.
            return axis.method_10172(localEye.field_1352 - pos.method_10263(), localEye.field_1351 - pos.method_10264(), localEye.field_1350 - pos.method_10260()) > 0.5D;
        }
        return along > 0.5D;
    }

    /** Rotate a mixed slab and both its stored halves. */
    public static void rotate(class_1937 level, class_2338 pos, class_2350.class_2351 original, class_2470 rotation) {
        // No rotation leaves both the state and the halves untouched.
        if (rotation == class_2470.field_11467) return;
        var state = level.method_8320(pos);
        var entity = entity(level, pos);
        if (entity == null || !(state.method_26204() instanceof MixedSlabBlock)) return;

        // The positive direction of the original axis is rotated; if it ends up pointing negative,
        // the halves trade ends, so states and entity tags are swapped, e.g. a half turn always
        // swaps.
        var turned = rotation.method_10503(class_2350.method_10156(class_2350.class_2352.field_11056, original));
        var first = entity.getFirst().method_26186(rotation);
        var second = entity.getSecond().method_26186(rotation);
        boolean swap = turned.method_10171() == class_2350.class_2352.field_11060;
        var rotated = state.method_11657(MixedSlabBlock.AXIS, turned.method_10166());
        if (rotated != state) level.method_8652(pos, rotated, 2);
        if (swap) entity.swapHalfEntities();
        entity.setHalves(swap ? second : first, swap ? first : second);
    }

    /** Whether a hit targets the second half, see {@link #targetsSecond(class_243, class_2338, class_2350.class_2351)}. */
    public static boolean targetsSecond(class_239 target, class_2338 pos, class_2350.class_2351 axis) {
        return targetsSecond(target.method_17784(), pos, axis);
    }

    /** Whether a hit location lies past the middle of the slot on the axis. */
    public static boolean targetsSecond(class_243 location, class_2338 pos, class_2350.class_2351 axis) {
        // Unlike the viewer overload, a location exactly at 0.5 counts as the first half.
        return axis.method_10172(location.field_1352 - pos.method_10263(), location.field_1351 - pos.method_10264(), location.field_1350 - pos.method_10260()) > 0.5D;
    }

    /** Whether a point lies in the slot's second half; always true on the Y axis. */
    public static boolean containsSecond(class_243 point, class_2338 pos, class_2350.class_2351 axis) {
        // On X and Z the same past-the-middle test as targetsSecond applies.
        return axis == class_2350.class_2351.field_11052 || axis.method_10172(point.field_1352 - pos.method_10263(), point.field_1351 - pos.method_10264(), point.field_1350 - pos.method_10260()) > 0.5D;
    }

    private static boolean isImmovable(class_2680 state, class_1922 level, class_2338 pos) {
        // A half is immovable when its push reaction blocks movement or its hardness at this
        // position is -1.
        return state.method_26223() == class_3619.field_15972
            || state.method_26214(level, pos) == -1.0F;
    }
}
