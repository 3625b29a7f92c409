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
import dev.zalvenex.offgrid.world.Support;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.world.level.block.ChangeOverTimeBlock;

import org.jetbrains.annotations.Nullable;

/**
 * Mixed slab state, geometry, targeting, and placement helpers.
 */
public final class MixedSlabs {

    /** A half state viewed at a position. */
    public record HalfView(BlockPos pos, BlockState state) {}

    /** The state a merge results in, its two halves, and which half stays in place. */
    public record Merge(BlockState state, BlockState first, BlockState second, MovingBlockData.Stationary stationary) {}

    private MixedSlabs() {}

    /** Extra distance added to the reach when tracing a viewer's look. */
    private static final double REACH_MARGIN = 1.0D;

    /** Each axis' two half boxes: index 0 is the minimum half, 1 the maximum. */
    private static final VoxelShape[][] HALF_SHAPES = {
        {Shapes.box(0.0D, 0.0D, 0.0D, 0.5D, 1.0D, 1.0D), Shapes.box(0.5D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D)},
        {Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, 0.5D, 1.0D), Shapes.box(0.0D, 0.5D, 0.0D, 1.0D, 1.0D, 1.0D)},
        {Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 0.5D), Shapes.box(0.0D, 0.0D, 0.5D, 1.0D, 1.0D, 1.0D)}
    };

    /**
     * Families are tried in insertion order and the first match wins, so a family added later only
     * handles states that no earlier family claims.
     */
    private static final List<SlabFamily> FAMILIES = new ArrayList<>(List.of(new HorizontalSlabs()));
    private static final List<UnaryOperator<Block>> PARENTS = new ArrayList<>();

    /** Register a further slab family. */
    public static void addFamily(SlabFamily family) {FAMILIES.add(family);}

    /** Register a mapping from a block to its parent material. */
    public static void addParent(UnaryOperator<Block> parent) {PARENTS.add(parent);}

    /** Resolve a block through every registered mapping in turn. */
    public static Block parentOf(Block block) {
        // Mappings are chained in registration order, each one receiving the previous result; with
        // no mappings a block is its own parent.
        var parent = block;
        for (var mapping : PARENTS) parent = mapping.apply(parent);
        return parent;
    }

    private static boolean sameMaterial(Block a, Block b) {
        // Blocks are the same material when identical or when they resolve to the same parent;
        // such pairs are never mixed here.
        return a == b || parentOf(a) == parentOf(b);
    }

    /** The first family the state is a single of. */
    private static @Nullable SlabFamily familyOf(BlockState existing) {
        for (var family : FAMILIES) if (family.isSingle(existing)) return family;
        return null;
    }

    /** Whether the held block item, of another material, can enter the existing single's empty half. */
    public static boolean canMergeInto(BlockState existing, BlockPlaceContext context) {
        var family = familyOf(existing);
        // Only block items qualify; the held block must differ in material from the existing
        // single and belong to the same family.
        if (family == null || !(context.getItemInHand().getItem() instanceof BlockItem item)) return false;
        var block = item.getBlock();
        if (sameMaterial(block, existing.getBlock())) return false;
        if (!family.isMember(block)) return false;
        return family.entersEmptyHalf(existing, context);
    }

    /** Try to resolve a placing half state against the slot, {@code true} once the halves are in place. */
    public static boolean tryPlace(BlockPlaceContext context, BlockState placing) {
        var level = context.getLevel();
        var pos = context.getClickedPos();
        var existing = level.getBlockState(pos);
        // Returns false without touching the level when the materials match, when no family claims
        // the existing state, or when the pair does not combine, leaving the caller's normal
        // placement to proceed.
        if (sameMaterial(placing.getBlock(), existing.getBlock())) return false;
        var family = familyOf(existing);
        var halves = family == null ? null : family.combine(existing, placing);
        if (halves == null) return false;

        // The existing single's block entity data is captured before its block is replaced, since
        // the replacement takes away the old entity.
        CompoundTag kept = existing.hasBlockEntity() ? BlockEntities.saveAt(level, pos) : null;
        if (!level.setBlock(pos, mixedState(halves.axis(), halves.first(), halves.second()), Block.UPDATE_ALL_IMMEDIATE)) return false;

        if (level.getBlockEntity(pos) instanceof MixedSlabBlockEntity mixed) {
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
                mixed.setChanged();
                // Re-sends the slab so clients get the data written into the new half entity.
                level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), Block.UPDATE_ALL_IMMEDIATE);
            }
        }

        // A caller that opened a PLACED_HALF scope receives the placing state, which placedHalf
        // then reports.
        AtomicReference<BlockState> placed = Scope.get(Scope.PLACED_HALF);
        if (placed != null) placed.set(placing);
        return true;
    }

    /** Apply the item's data and run the placement hook for a fresh half entity, with its half in view. */
    private static void initialise(BlockPlaceContext context, BlockPos pos, BlockState half, BlockEntity entity) {
        var level = context.getLevel();
        var stack = context.getItemInHand();
        // Item data, the stack's components and the block's placement hook all run with the half
        // and its entity in view, so viewedHalf sees the half rather than the mixed slab while
        // they run.
        viewingHalf(level, pos, half, entity, () -> {
            BlockItem.updateCustomBlockEntityTag(level, context.getPlayer(), pos, stack);
            entity.applyComponentsFromItemStack(stack);
            half.getBlock().setPlacedBy(level, pos, half, context.getPlayer(), stack);
        });
    }

    /** Run an action with a half state and its block entity in view. */
    public static void viewingHalf(BlockGetter level, BlockPos pos, BlockState half, @Nullable BlockEntity entity, Runnable action) {
        // An immutable copy of the position is held in the scope, so later changes to a mutable
        // position passed in cannot alter the view.
        BlockEntities.viewing(entity, () ->
            Scope.run(Scope.VIEWED_HALF, new HalfView(pos.immutable(), half), action));
    }

    /** The half state under view at a slot, or {@code null} outside a viewed call. */
    public static @Nullable BlockState viewedHalf(BlockPos pos) {
        HalfView view = Scope.get(Scope.VIEWED_HALF);
        // A view held for a different position is ignored, so work on neighbouring slots gets
        // null.
        return view != null && view.pos().equals(pos) ? view.state() : null;
    }

    /** A half's block entity, or {@code null} if the slab is incomplete or the half has none. */
    public static @Nullable BlockEntity halfEntity(BlockGetter level, BlockPos pos, boolean second) {
        var entity = entity(level, pos);
        return entity == null ? null : entity.getHalfEntity(second);
    }

    /** The half state being placed, or {@code null} outside a placement. */
    public static @Nullable BlockState placedHalf() {
        AtomicReference<BlockState> placed = Scope.get(Scope.PLACED_HALF);
        return placed == null ? null : placed.get();
    }

    /** Whether a single block would merge into a single slot at another position. */
    public static boolean mergesInto(Level level, BlockPos from, BlockState moving, BlockPos to, BlockState fixed, Direction direction) {
        // A merge needs both a compatible pair and no OffgridIndex cell at either the source or
        // the target position.
        if (merge(moving, fixed, direction) == null) return false;
        return !OffgridIndex.hasCell(level, from.getX(), from.getY(), from.getZ())
            && !OffgridIndex.hasCell(level, to.getX(), to.getY(), to.getZ());
    }

    /** Resolve a moving single into a fixed single's free half, or {@code null} if they do not merge. */
    public static @Nullable Merge merge(BlockState moving, BlockState fixed, Direction direction) {
        var family = familyOf(fixed);
        // Pieces with a block entity never merge, and the moving state must be a single of the
        // fixed state's family.
        if (family == null || !family.isSingle(moving) || moving.hasBlockEntity() || fixed.hasBlockEntity()) return null;
        var side = family.side(moving);
        // The pieces must take opposite sides of the slot, and the moving piece's side may not
        // equal the movement direction; e.g. a fixed piece on the down side needs a moving piece
        // on the up side that is not moving up.
        if (side != family.side(fixed).getOpposite() || side == direction) return null;
        var halves = family.combine(fixed, moving);
        if (halves == null) return null;
        // Identical blocks merge into the family's ordinary double form; different blocks become a
        // mixed slab.
        var state = moving.getBlock() == fixed.getBlock()
            ? family.doubled(fixed) : mixedState(halves.axis(), halves.first(), halves.second());
        // A fixed piece on the positive side of its axis is the second half, so SECOND stays in
        // place; otherwise FIRST does.
        var stationary = family.side(fixed).getAxisDirection() == Direction.AxisDirection.POSITIVE
            ? MovingBlockData.Stationary.SECOND : MovingBlockData.Stationary.FIRST;
        return new Merge(state, halves.first(), halves.second(), stationary);
    }

    /** Build a mixed slab state, light/opaque/weathering aggregating both halves. */
    public static BlockState mixedState(Direction.Axis axis, @Nullable BlockState first, @Nullable BlockState second) {
        var state = OffgridBlocks.getMixedSlab().defaultBlockState().setValue(MixedSlabBlock.AXIS, axis);
        // With a missing half only the axis is set, and the other properties keep their defaults.
        if (first == null || second == null) return state;

        // Light is the brighter half capped at MAX_LEVEL, opacity needs both halves opaque, and
        // weathering is set when either half can still age; e.g. halves with light 0 and 12 give
        // 12.
        int light = Math.min(LightEngine.MAX_LEVEL, Math.max(first.getLightEmission(), second.getLightEmission()));
        boolean opaque = first.canOcclude() && second.canOcclude();
        return state
            .setValue(MixedSlabBlock.LIGHT, light)
            .setValue(MixedSlabBlock.OPAQUE, opaque)
            .setValue(MixedSlabBlock.WEATHERING, isAging(first) || isAging(second));
    }

    /** Whether a half can still age into a next state. */
    public static boolean isAging(BlockState half) {
        // A half is aging when its block is a degradable one that reports a next state for it.
        return half.getBlock() instanceof ChangeOverTimeBlock<?> weathering && weathering.getNext(half).isPresent();
    }


    /** The mixed slab BE if complete: both halves, not empty. */
    public static @Nullable MixedSlabBlockEntity entity(BlockGetter level, BlockPos pos) {
        // Incomplete slabs give null, so every helper built on this treats an air or missing half
        // as if there were no mixed slab.
        return level.getBlockEntity(pos) instanceof MixedSlabBlockEntity mixed && mixed.isComplete() ? mixed : null;
    }

    /** The half stored at a slot, or {@code null} if the slab is incomplete. */
    public static @Nullable BlockState half(BlockGetter level, BlockPos pos, boolean second) {
        var entity = entity(level, pos);
        return entity == null ? null : entity.getHalf(second);
    }

    /** Replace one half, keeping the other. */
    public static void replaceHalf(Level level, BlockPos pos, boolean second, BlockState half) {
        var entity = entity(level, pos);
        if (entity == null) return;
        // The other half is passed back unchanged; an incomplete slab is left as it is.
        replaceHalves(level, pos, entity, second ? entity.getFirst() : half, second ? half : entity.getSecond());
    }

    /** Replace both halves and update the mixed slab state to match. */
    public static void replaceHalves(Level level, BlockPos pos, MixedSlabBlockEntity entity, BlockState first, BlockState second) {
        var current = level.getBlockState(pos);
        if (!(current.getBlock() instanceof MixedSlabBlock)) return;
        // The axis is kept from the current state while the aggregated properties are recomputed
        // from the new halves; the level is only written when the resolved state differs.
        var resolved = mixedState(current.getValue(MixedSlabBlock.AXIS), first, second);
        entity.setHalves(first, second);
        if (resolved != current) level.setBlock(pos, resolved, Block.UPDATE_ALL);
    }

    /** Whether a candidate state keeps the original single's shape. */
    public static boolean keepsShape(BlockState candidate, BlockState original) {
        // A candidate with a block entity never keeps the shape; otherwise the first family
        // claiming the original decides, and an original that no family claims never keeps it.
        if (candidate.hasBlockEntity()) return false;
        for (var family : FAMILIES) {
            if (family.isSingle(original)) return family.keepsShape(candidate, original);
        }
        return false;
    }

    /** Resolve a mixed slab's push reaction, blocked if either half is immovable or has a block entity. */
    public static PushReaction pushReaction(BlockGetter level, BlockPos pos, PushReaction original) {
        var entity = entity(level, pos);
        if (entity == null) return original;
        // Halves are read without null checks because entity() only returns complete slabs;
        // movement is blocked when either half blocks pushing, has a hardness of -1, or has a
        // block entity.
        if (!isImmovable(entity.getFirst(), level, pos)
            && !isImmovable(entity.getSecond(), level, pos)
            && !entity.getFirst().hasBlockEntity()
            && !entity.getSecond().hasBlockEntity()
        ) return original;
        return PushReaction.BLOCK;
    }

    /** The state with waterlogging removed, if it has the property. */
    public static BlockState dry(BlockState state) {
        // Only states with the waterlogged property change; all others pass through as they are.
        return state.hasProperty(BlockStateProperties.WATERLOGGED)
            ? state.setValue(BlockStateProperties.WATERLOGGED, false) : state;
    }

    /** A half's shape on an axis: the minimum half, or the maximum for the second. */
    public static VoxelShape halfShape(Direction.Axis axis, boolean second) {
        // The row is chosen by axis ordinal in X, Y, Z order, and the column is 0 for the minimum
        // half and 1 for the maximum.
        return HALF_SHAPES[axis.ordinal()][second ? 1 : 0];
    }

    /** Whether a viewer looking at a slot targets its second half. */
    public static boolean targetsSecond(Entity viewer, BlockPos pos, Direction.Axis axis) {
        var level = viewer.level();
        var eye = viewer.getEyePosition();
        // Non-players use a fixed reach of 6; the margin lengthens the traced ray beyond the
        // reach.
        double reach = viewer instanceof Player player ? Players.reach(player) : 6.0D;
        // Both ends of the ray are converted with SubLevelSpace.toLocal for the slot before
        // tracing against its unit box.
        var localEye = SubLevelSpace.toLocal(level, pos, eye);
        var localEnd = SubLevelSpace.toLocal(level, pos, eye.add(viewer.getViewVector(1.0F).scale(reach + REACH_MARGIN)));
        // If the ray misses the box, the eye position is used as the hit point.
        var hit = new AABB(pos).clip(localEye, localEnd).orElse(localEye);
        // This is the hit's depth into the slot along the axis, where more than 0.5 means the
        // maximum half; e.g. on Y, a hit at pos.y + 0.7 gives 0.7 and targets the second half.
        double along = axis.choose(hit.x - pos.getX(), hit.y - pos.getY(), hit.z - pos.getZ());
        // A hit right on the middle plane is decided by which side the eye is on
        if (Math.abs(along - 0.5D) < Support.EPSILON) {
            // E.g. a hit at exactly 0.5 seen from an eye at 0.9 along the axis targets the second
            // half.
            return axis.choose(localEye.x - pos.getX(), localEye.y - pos.getY(), localEye.z - pos.getZ()) > 0.5D;
        }
        return along > 0.5D;
    }

    /** Rotate a mixed slab and both its stored halves. */
    public static void rotate(Level level, BlockPos pos, Direction.Axis original, Rotation rotation) {
        // No rotation leaves both the state and the halves untouched.
        if (rotation == Rotation.NONE) return;
        var state = level.getBlockState(pos);
        var entity = entity(level, pos);
        if (entity == null || !(state.getBlock() instanceof MixedSlabBlock)) return;

        // The positive direction of the original axis is rotated; if it ends up pointing negative,
        // the halves trade ends, so states and entity tags are swapped, e.g. a half turn always
        // swaps.
        var turned = rotation.rotate(Direction.get(Direction.AxisDirection.POSITIVE, original));
        var first = entity.getFirst().rotate(rotation);
        var second = entity.getSecond().rotate(rotation);
        boolean swap = turned.getAxisDirection() == Direction.AxisDirection.NEGATIVE;
        var rotated = state.setValue(MixedSlabBlock.AXIS, turned.getAxis());
        if (rotated != state) level.setBlock(pos, rotated, Block.UPDATE_CLIENTS);
        if (swap) entity.swapHalfEntities();
        entity.setHalves(swap ? second : first, swap ? first : second);
    }

    /** Whether a hit targets the second half, see {@link #targetsSecond(Vec3, BlockPos, Direction.Axis)}. */
    public static boolean targetsSecond(HitResult target, BlockPos pos, Direction.Axis axis) {
        return targetsSecond(target.getLocation(), pos, axis);
    }

    /** Whether a hit location lies past the middle of the slot on the axis. */
    public static boolean targetsSecond(Vec3 location, BlockPos pos, Direction.Axis axis) {
        // Unlike the viewer overload, a location exactly at 0.5 counts as the first half.
        return axis.choose(location.x - pos.getX(), location.y - pos.getY(), location.z - pos.getZ()) > 0.5D;
    }

    /** Whether a point lies in the slot's second half; always true on the Y axis. */
    public static boolean containsSecond(Vec3 point, BlockPos pos, Direction.Axis axis) {
        // On X and Z the same past-the-middle test as targetsSecond applies.
        return axis == Direction.Axis.Y || axis.choose(point.x - pos.getX(), point.y - pos.getY(), point.z - pos.getZ()) > 0.5D;
    }

    private static boolean isImmovable(BlockState state, BlockGetter level, BlockPos pos) {
        // A half is immovable when its push reaction blocks movement or its hardness at this
        // position is -1.
        return state.getPistonPushReaction() == PushReaction.BLOCK
            || state.getDestroySpeed(level, pos) == -1.0F;
    }
}
