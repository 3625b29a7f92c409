// Stand-in for Create's AbstractContraptionEntity: a moving contraption's entity, its space and a player's use of it.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    protected Contraption contraption;

    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Contraption getContraption() {
        return this.contraption;
    }

    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        return localVec.add(position());
    }

    public Vec3 toLocalVector(Vec3 globalVec, float partialTicks) {
        return globalVec.subtract(position());
    }

    /** A use of the contraption's block at the local position: a block with a powered switch is flipped as carried. */
    public boolean handlePlayerInteraction(Player player, BlockPos localPos, Direction side, InteractionHand interactionHand) {
        StructureBlockInfo info = this.contraption == null ? null : this.contraption.getBlocks().get(localPos);
        if (info == null || !info.state().hasProperty(BlockStateProperties.POWERED)) return false;
        BlockState flipped = info.state().cycle(BlockStateProperties.POWERED);
        this.contraption.getBlocks().put(localPos, new StructureBlockInfo(localPos, flipped, info.nbt()));
        return true;
    }

    /** Puts the contraption's blocks back into the world where the entity is, and goes. */
    public void disassemble() {
        this.contraption.addBlocksToWorld(level(), new StructureTransform(BlockPos.containing(position()), Rotation.NONE));
        discard();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (this.contraption != null) this.contraption.readNBT(level(), tag.getCompound("Contraption"), false);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.contraption != null) tag.put("Contraption", this.contraption.writeNBT(level().registryAccess(), false));
    }
}
