// Stand-in for Create's TranslatingContraption: a contraption moving without turning, and its front blocks.
package com.simibubi.create.content.contraptions;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public abstract class TranslatingContraption extends Contraption {
    protected Set<BlockPos> cachedColliders;
    protected Direction cachedColliderDirection;

    /** The local positions of the blocks whose neighbour in the direction is not a block of the contraption. */
    public Set<BlockPos> getOrCreateColliders(Level world, Direction movementDirection) {
        if (this.cachedColliders == null || this.cachedColliderDirection != movementDirection) {
            Set<BlockPos> colliders = new HashSet<>();
            for (BlockPos local : this.blocks.keySet()) {
                if (!this.blocks.containsKey(local.relative(movementDirection))) colliders.add(local);
            }
            this.cachedColliders = colliders;
            this.cachedColliderDirection = movementDirection;
        }
        return this.cachedColliders;
    }
}
