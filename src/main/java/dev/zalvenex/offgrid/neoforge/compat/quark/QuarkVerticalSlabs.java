/*
 * Treats Quark vertical slabs as a slab family. It recognises single vertical slabs by their TYPE,
 * decides from the click point whether a placement lands in the free half, and pairs an existing
 * slab with a held Quark vertical slab into two halves ordered along the axis. The halves and
 * doubled states go through MixedSlabs.dry.
 */
package dev.zalvenex.offgrid.neoforge.compat.quark;

import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.slab.SlabFamily;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.violetmoon.quark.content.building.block.VerticalSlabBlock;

/**
 * Quark vertical slabs.
 */
public class QuarkVerticalSlabs implements SlabFamily {

@Override
public boolean isSingle(BlockState state) {
	return state.getBlock() instanceof VerticalSlabBlock && !state.hasBlockEntity() && state.getValue(VerticalSlabBlock.TYPE) != VerticalSlabBlock.VerticalSlabType.DOUBLE;
}

@Override
public boolean isMember(Block block) {
	return block instanceof VerticalSlabBlock;
}

@Override
public boolean entersEmptyHalf(BlockState existing, BlockPlaceContext context) {
	if (!context.replacingClickedOnBlock()) return true;
	Direction type = side(existing);
	double offset = type.getAxis().choose(context.getClickLocation().x - context.getClickedPos().getX(), context.getClickLocation().y - context.getClickedPos().getY(), context.getClickLocation().z - context.getClickedPos().getZ());
	// The test matches the Additional Placements one; for example, side NORTH (negative) with a
	// click 0.7 into the block along Z gives true.
	return type.getAxisDirection() == Direction.AxisDirection.POSITIVE ? offset <= 0.5 : offset >= 0.5;
}

@Override
public @Nullable Halves combine(BlockState existing, BlockState held) {
	if (!isSingle(existing) || !(held.getBlock() instanceof VerticalSlabBlock)) return null;
	Direction kept = side(existing);
	BlockState alreadyPlaced = MixedSlabs.dry(existing);
	// The held state must already be a Quark vertical slab; its TYPE is set from the kept
	// direction, so by side() its side becomes the opposite of kept.
	BlockState newcomer = MixedSlabs.dry(held.setValue(VerticalSlabBlock.TYPE, VerticalSlabBlock.VerticalSlabType.fromDirection(kept)));
	boolean keptFirst = kept.getAxisDirection() == Direction.AxisDirection.NEGATIVE;
	return keptFirst ? new Halves(alreadyPlaced, newcomer, kept.getAxis()) : new Halves(newcomer, alreadyPlaced, kept.getAxis());
}

@Override
public boolean keepsShape(BlockState state, BlockState reference) {
	// This compares TYPE values directly, so reference must also carry the Quark TYPE property.
	return isSingle(state) && state.getValue(VerticalSlabBlock.TYPE) == reference.getValue(VerticalSlabBlock.TYPE);
}

@Override
public Direction side(BlockState state) {
	// The side is the reverse of the TYPE direction, e.g. a TYPE pointing NORTH gives SOUTH.
	return state.getValue(VerticalSlabBlock.TYPE).direction.getOpposite();
}

@Override
public BlockState doubled(BlockState state) {
	return MixedSlabs.dry(state.setValue(VerticalSlabBlock.TYPE, VerticalSlabBlock.VerticalSlabType.DOUBLE));
}
}
