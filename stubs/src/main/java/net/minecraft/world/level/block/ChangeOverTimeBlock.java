// Stand-in for Minecraft's ChangeOverTimeBlock: a block that weathers into its next stage.
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.world.level.block.state.BlockState;

public interface ChangeOverTimeBlock<T extends Enum<T>> {
    Optional<BlockState> getNext(BlockState state);

    T getAge();

    float getChanceModifier();
}
