// Stand-in for Create's ControlledContraptionEntity: a contraption entity that a machine in the world moves.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ControlledContraptionEntity extends AbstractContraptionEntity {
    public static final EntityType<ControlledContraptionEntity> TYPE = new EntityType<>(ControlledContraptionEntity::new, 1.0F, 1.0F);

    public ControlledContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** The entity of an assembled contraption, at its anchor. */
    public static ControlledContraptionEntity create(Level world, Contraption contraption) {
        ControlledContraptionEntity entity = new ControlledContraptionEntity(TYPE, world);
        entity.contraption = contraption;
        entity.setPos(Vec3.atLowerCornerOf(contraption.anchor));
        return entity;
    }
}
