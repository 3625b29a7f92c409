// Stand-in for Additional Placements' VerticalSlabBlock: the vertical form of a slab, against one horizontal side
// (its PLACING), with the slab's TYPE for a double.
package com.firemerald.additionalplacements.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class VerticalSlabBlock extends Block {
    public static final DirectionProperty PLACING = DirectionProperty.create("placing", Direction.Plane.HORIZONTAL::test);
    public final Block parentBlock;

    public VerticalSlabBlock(Block parentBlock, Properties properties) {
        super(properties);
        this.parentBlock = parentBlock;
        registerDefaultState(defaultBlockState().setValue(PLACING, Direction.NORTH).setValue(SlabBlock.TYPE, SlabType.BOTTOM));
    }

    @Override
    protected MapCodec<? extends VerticalSlabBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PLACING, SlabBlock.TYPE);
    }

    /** As the mod's blocks are, the vertical slab is its parent slab's item: placed, dropped and picked as that. */
    @Override
    public Item asItem() {
        return this.parentBlock.asItem();
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        return this.parentBlock.withPropertiesOf(state).getDrops(params);
    }

    /** The side the slab stands against. */
    public Direction additionalplacements$getPlacing(BlockState state) {
        return state.getValue(PLACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.getValue(SlabBlock.TYPE) == SlabType.DOUBLE) return Shapes.block();
        return switch (state.getValue(PLACING)) {
            case SOUTH -> Block.box(0, 0, 8, 16, 16, 16);
            case WEST -> Block.box(0, 0, 0, 8, 16, 16);
            case EAST -> Block.box(8, 0, 0, 16, 16, 16);
            default -> Block.box(0, 0, 0, 16, 16, 8);
        };
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return state.getValue(SlabBlock.TYPE) != SlabType.DOUBLE && context.getItemInHand().is(this.parentBlock.asItem());
    }
}
