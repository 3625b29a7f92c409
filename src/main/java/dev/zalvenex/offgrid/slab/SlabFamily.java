package dev.zalvenex.offgrid.slab;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A family of single slab-like blocks whose halves can pair into a mixed slab. */
public interface SlabFamily {

    /** The two halves of a combined slot, and the axis they split along. */
    record Halves(BlockState first, BlockState second, Direction.Axis axis) {}

    /** Whether a state is a single of this family. */
    boolean isSingle(BlockState state);

    /** Whether a block belongs to the family's single form. */
    boolean isMember(Block block);

    /** Whether a placement enters the existing single's empty half. */
    boolean entersEmptyHalf(BlockState existing, BlockPlaceContext context);

    /** The halves an existing single and a placed block combine into, or {@code null} if they do not combine. */
    @Nullable Halves combine(BlockState existing, BlockState placed);

    /** Whether a rewritten state keeps the original single's shape. */
    boolean keepsShape(BlockState candidate, BlockState original);

    /** The side of its slot a single occupies. */
    Direction side(BlockState state);

    /** The double form of a single. */
    BlockState doubled(BlockState state);
}
