// Stand-in for Minecraft's TickingBlockEntity: one block entity's ticker as the level runs it.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public interface TickingBlockEntity {
    void tick();

    boolean isRemoved();

    BlockPos getPos();

    String getType();
}
