/*
 * Treats Additional Placements vertical slabs as a slab family. It recognises single vertical
 * slabs, decides from the click point whether a placement lands in the free half, and pairs an
 * existing vertical slab with a held slab into two halves ordered along the slab's axis. Both
 * halves go through MixedSlabs.dry before they are returned.
 */
package dev.zalvenex.offgrid.neoforge.compat.additionalplacements;

import com.firemerald.additionalplacements.block.VerticalSlabBlock;
import com.firemerald.additionalplacements.block.interfaces.IPlacementBlock;
import com.firemerald.additionalplacements.block.interfaces.ISlabBlock;

import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.slab.SlabFamily;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.jetbrains.annotations.Nullable;

/**
 * Additional Placements {@code additionalplacements}: vertical slabs.
 */
public class AdditionalPlacementsSlabs implements SlabFamily {

/**
 * A vertical slab maps to its parent block and any other block maps to itself; combine uses this
 * so a held vertical slab is treated as its parent slab.
 */
public static Block parentOf(Block block) {
	return block instanceof VerticalSlabBlock slab ? slab.parentBlock : block;
}

@Override
public boolean isSingle(BlockState state) {
	// Block-entity states and DOUBLE slabs are excluded, so only plain one-half vertical slabs can
	// be combined or keep their shape.
	return state.getBlock() instanceof VerticalSlabBlock && !state.hasBlockEntity() && state.getValue(SlabBlock.TYPE) != SlabType.DOUBLE;
}

@Override
public boolean isMember(Block block) {
	// A vanilla-type SlabBlock counts only when Additional Placements reports extra states for it.
	return block instanceof VerticalSlabBlock || block instanceof SlabBlock slab && slab instanceof IPlacementBlock<?> placement && placement.additionalplacements$hasAdditionalStates();
}

/**
 * Whether the click aims at the empty half of {@code existing}; a placement that doesn't replace the clicked block
 * always does.
 */
@Override
public boolean entersEmptyHalf(BlockState existing, BlockPlaceContext context) {
	if (!context.replacingClickedOnBlock()) return true;
	Direction direction = side(existing);
	// offset is the click point within the block along the side's axis, from 0 to 1; for example,
	// side EAST with a click 0.3 into the block gives true, while side WEST with the same click
	// gives false; exactly 0.5 counts as empty either way.
	double offset = direction.getAxis().choose(context.getClickLocation().x - context.getClickedPos().getX(), context.getClickLocation().y - context.getClickedPos().getY(), context.getClickLocation().z - context.getClickedPos().getZ());
	return direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? offset <= 0.5 : offset >= 0.5;
}

@Override
public @Nullable Halves combine(BlockState existing, BlockState held) {
	Block placing = parentOf(held.getBlock());
	// The held block's parent must be a member SlabBlock; existing must be a single vertical slab,
	// which also makes the cast in side valid.
	if (!isSingle(existing) || !(placing instanceof SlabBlock) || !isMember(placing)) return null;
	Direction kept = side(existing);
	BlockState alreadyPlaced = MixedSlabs.dry(existing);
	// The newcomer is placed facing the opposite of the kept side, so its half is the complement
	// of the existing one.
	BlockState newcomer = MixedSlabs.dry(((ISlabBlock) placing).additionalplacements$forPlacing(kept.getOpposite(), placing.defaultBlockState()));
	if (!(newcomer.getBlock() instanceof VerticalSlabBlock)) return null;
	// The half whose side points along the negative axis direction goes first, e.g. kept WEST puts
	// the existing slab before the newcomer on X.
	boolean keptFirst = kept.getAxisDirection() == Direction.AxisDirection.NEGATIVE;
	return keptFirst ? new Halves(alreadyPlaced, newcomer, kept.getAxis()) : new Halves(newcomer, alreadyPlaced, kept.getAxis());
}

@Override
public boolean keepsShape(BlockState state, BlockState reference) {
	return isSingle(state) && side(state) == side(reference);
}

@Override
public Direction side(BlockState state) {
	// The cast needs a VerticalSlabBlock state, otherwise it throws ClassCastException.
	return ((VerticalSlabBlock) state.getBlock()).additionalplacements$getPlacing(state);
}

@Override
public BlockState doubled(BlockState state) {
	return MixedSlabs.dry(state.setValue(SlabBlock.TYPE, SlabType.DOUBLE));
}
}
