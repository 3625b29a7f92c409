// Stand-in for Create's StructureTransform: where a contraption's blocks land, turned about its origin and moved.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class StructureTransform {
    public final BlockPos offset;
    public final Rotation rotation;

    public StructureTransform(BlockPos offset, Rotation rotation) {
        this.offset = offset;
        this.rotation = rotation;
    }

    public BlockPos apply(BlockPos localPos) {
        Vec3 turned = applyWithoutOffsetUncentered(Vec3.atLowerCornerOf(localPos));
        return this.offset.offset((int) Math.round(turned.x), (int) Math.round(turned.y), (int) Math.round(turned.z));
    }

    public BlockState apply(BlockState state) {
        return state.rotate(this.rotation);
    }

    /** The vector turned about the origin, not moved. */
    public Vec3 applyWithoutOffsetUncentered(Vec3 localVec) {
        // Turns only about the vertical axis and never mirrors, where Create's transform can also
        // turn about the horizontal axes and mirror; clockwise 90 sends (1,0,2) to (-2,0,1).
        return switch (this.rotation) {
            case NONE -> localVec;
            case CLOCKWISE_90 -> new Vec3(-localVec.z, localVec.y, localVec.x);
            case CLOCKWISE_180 -> new Vec3(-localVec.x, localVec.y, -localVec.z);
            case COUNTERCLOCKWISE_90 -> new Vec3(localVec.z, localVec.y, -localVec.x);
        };
    }
}
