// Stand-in for Minecraft's Camera: where the level is seen from: the eyes of the entity it follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.entity = entity;
        this.position = entity.getEyePosition(partialTick);
    }

    public Vec3 getPosition() {
        return this.position;
    }

    public Entity getEntity() {
        return this.entity;
    }
}
