// Stand-in for Quark's VerticalSlabBlock: a half block; its TYPE names the side it faces, so it fills the half opposite;
// a second one of the same fills the block (DOUBLE).
package org.violetmoon.quark.content.building.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class VerticalSlabBlock extends Block {
    public static final EnumProperty<VerticalSlabType> TYPE = EnumProperty.create("type", VerticalSlabType.class);

    public VerticalSlabBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(TYPE, VerticalSlabType.NORTH));
    }

    @Override
    protected MapCodec<? extends VerticalSlabBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds only TYPE, where Quark's vertical slab also has a WATERLOGGED property, so slabs
        // here never hold water.
        builder.add(TYPE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction side = state.getValue(TYPE).direction;
        if (side == null) return Shapes.block();
        return switch (side) {
            case NORTH -> Block.box(0, 0, 8, 16, 16, 16);
            case WEST -> Block.box(8, 0, 0, 16, 16, 16);
            case EAST -> Block.box(0, 0, 0, 8, 16, 16);
            default -> Block.box(0, 0, 0, 16, 16, 8);
        };
    }

    /** Against the block clicked on its side, else on the far side of where the player looks; or the double of one there. */
    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState existing = context.getLevel().getBlockState(context.getClickedPos());
        if (existing.is(this)) return existing.setValue(TYPE, VerticalSlabType.DOUBLE);
        Direction face = context.getClickedFace();
        return defaultBlockState().setValue(TYPE, VerticalSlabType.fromDirection(face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite()));
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return state.getValue(TYPE) != VerticalSlabType.DOUBLE && context.getItemInHand().is(asItem());
    }

    public enum VerticalSlabType implements StringRepresentable {
        NORTH(Direction.NORTH), SOUTH(Direction.SOUTH), WEST(Direction.WEST), EAST(Direction.EAST), DOUBLE(null);

        @Nullable
        public final Direction direction;

        VerticalSlabType(@Nullable Direction direction) {
            this.direction = direction;
        }

        @Nullable
        public static VerticalSlabType fromDirection(Direction direction) {
            for (VerticalSlabType type : values()) {
                if (type.direction == direction) return type;
            }
            return null;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
