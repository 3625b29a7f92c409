// Stand-in for Minecraft's ComparatorBlock: reads the analog output of the block behind it as its input.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class ComparatorBlock extends DiodeBlock {
    public ComparatorBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends ComparatorBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected int getInputSignal(Level level, BlockPos pos, BlockState state) {
        int signal = super.getInputSignal(level, pos, state);
        BlockPos input = pos.relative(state.getValue(FACING));
        BlockState behind = level.getBlockState(input);
        // Reads only the adjacent block; the game's comparator also looks through a redstone
        // conductor at an analog source or item frame beyond it.
        return behind.hasAnalogOutputSignal() ? behind.getAnalogOutputSignal(level, input) : signal;
    }
}
