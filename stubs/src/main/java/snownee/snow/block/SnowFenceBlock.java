// Stand-in for Snow Real Magic's snowy fence: a fence under snow, whose block entity keeps the fence it was.
package snownee.snow.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import snownee.snow.block.entity.SnowBlockEntity;

public class SnowFenceBlock extends FenceBlock implements SnowVariant, EntityBlock {
    public SnowFenceBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SnowBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public BlockState srm$getRaw(BlockState state, BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof SnowBlockEntity snow ? snow.getRaw() : null;
    }

    @Override
    public int srm$layers(BlockState state, BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof SnowBlockEntity snow ? snow.getLayers() : 0;
    }
}
