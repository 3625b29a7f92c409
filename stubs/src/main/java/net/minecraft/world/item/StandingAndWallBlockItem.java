// Stand-in for Minecraft's StandingAndWallBlockItem: places the wall form of its block when aimed at a side, else the standing form.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Properties properties) {
        super(block, properties);
        this.wallBlock = wallBlock;
        BY_BLOCK.put(wallBlock, this);
    }

    @Override
    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState wall = this.wallBlock.getStateForPlacement(context);
        BlockState chosen = null;
        for (Direction direction : context.getNearestLookingDirections()) {
            // The attachment side is fixed to DOWN here, while Minecraft's class takes it as a
            // constructor argument, so that hanging signs can use UP.
            if (direction == Direction.UP) continue;
            BlockState state = direction == Direction.DOWN ? getBlock().getStateForPlacement(context) : wall;
            if (state != null && state.canSurvive(context.getLevel(), context.getClickedPos())) {
                chosen = state;
                break;
            }
        }
        return chosen != null && context.getLevel().isUnobstructed(chosen, context.getClickedPos(), net.minecraft.world.phys.shapes.CollisionContext.empty()) ? chosen : null;
    }
}
