// Stand-in for Create's MovementContext: one moving block of a contraption, its world, place and data.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

public class MovementContext {
    public Level world;
    public BlockState state;
    public BlockPos localPos;
    public Vec3 position;
    public Contraption contraption;
    public CompoundTag data = new CompoundTag();

    public MovementContext(Level world, StructureBlockInfo info, Contraption contraption) {
        this.world = world;
        this.state = info.state();
        this.localPos = info.pos();
        this.contraption = contraption;
        // This stub sets the position at once to the block's centre at the contraption's anchor;
        // Create leaves it null until the contraption first moves.
        this.position = Vec3.atCenterOf(info.pos().offset(contraption.anchor));
    }
}
