// Stand-in for Create's MovementBehaviour: what a block of a moving contraption does, and where its items go.
package com.simibubi.create.api.behaviour.movement;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public interface MovementBehaviour {
    SimpleRegistry<Block, MovementBehaviour> REGISTRY = SimpleRegistry.create();

    default void visitNewPosition(MovementContext context, BlockPos pos) {
    }

    default void tick(MovementContext context) {
    }

    /** Drops the stack where the block is. */
    default void dropItem(MovementContext context, ItemStack stack) {
        Block.popResource(context.world, BlockPos.containing(context.position), stack);
    }
}
