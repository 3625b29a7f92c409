// Stand-in for Minecraft's BellBlock: use rings it through a block event, which its block entity answers by shaking.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class BellBlock extends BaseEntityBlock {
    public static final MapCodec<BellBlock> CODEC = simpleCodec(BellBlock::new);

    public BellBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<BellBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Rings from any face that is hit. Minecraft's bell first checks that the side and height
        // of the hit suit how the bell hangs, and passes otherwise.
        return attemptToRing(level, pos, hit.getDirection()) ? InteractionResult.sidedSuccess(level.isClientSide()) : InteractionResult.PASS;
    }

    public boolean attemptToRing(Level level, BlockPos pos, Direction direction) {
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof BellBlockEntity)) return false;
        // Only the block event goes out here. Minecraft's attemptToRing also plays the bell sound
        // and emits a game event.
        level.blockEvent(pos, this, 1, direction.get3DDataValue());
        return true;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BellBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return createTickerHelper(type, BlockEntityType.BELL, BellBlockEntity::tick);
    }
}
