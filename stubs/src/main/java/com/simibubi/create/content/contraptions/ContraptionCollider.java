// Stand-in for Create's ContraptionCollider: a contraption's shapes, and whether its next step meets the world.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.kinetics.base.BlockBreakingMovementBehaviour;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;

public final class ContraptionCollider {
    private ContraptionCollider() {
    }

    /** Gives the consumer the collision boxes, in the contraption's space, of its blocks in the box. */
    public static void getPotentiallyCollidedShapes(Level world, Contraption contraption, AABB localBB, Shapes.DoubleLineConsumer consumer) {
        for (Map.Entry<BlockPos, StructureBlockInfo> entry : contraption.getBlocks().entrySet()) {
            BlockPos local = entry.getKey();
            if (!localBB.intersects(new AABB(local))) continue;
            entry.getValue().state().getCollisionShape(world, local).move(local.getX(), local.getY(), local.getZ()).forAllBoxes(consumer);
        }
    }

    /** Whether a front block, with the contraption anchored at the position, meets a solid block it cannot break. */
    public static boolean isCollidingWithWorld(Level world, TranslatingContraption contraption, BlockPos anchor, Direction movementDirection) {
        for (BlockPos local : contraption.getOrCreateColliders(world, movementDirection)) {
            BlockPos pos = local.offset(anchor);
            BlockState collided = world.getBlockState(pos);
            StructureBlockInfo info = contraption.getBlocks().get(local);
            MovementBehaviour behaviour = info == null ? null : MovementBehaviour.REGISTRY.get(info.state());
            if (behaviour instanceof BlockBreakingMovementBehaviour breaking && breaking.canBreak(world, pos, collided)) continue;
            if (!collided.getCollisionShape(world, pos).isEmpty()) return true;
        }
        return false;
    }
}
