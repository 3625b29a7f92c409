// Stand-in for Minecraft's BellBlockEntity: a bell that shakes for 50 ticks after each ring.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BellBlockEntity extends BlockEntity {
    public int ticks;
    public boolean shaking;
    public Direction clickDirection = Direction.NORTH;

    public BellBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BELL, pos, state);
    }

    /** Event 1 is a ring from the given side. */
    @Override
    public boolean triggerEvent(int id, int param) {
        if (id != 1) return super.triggerEvent(id, param);
        this.ticks = 0;
        this.clickDirection = Direction.from3DDataValue(param);
        this.shaking = true;
        return true;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BellBlockEntity bell) {
        if (bell.shaking) bell.ticks++;
        if (bell.ticks >= 50) {
            bell.shaking = false;
            bell.ticks = 0;
        }
    }
}
