// Stand-in for Minecraft's VecDeltaCodec: the base position an entity's movement packets are relative to.
package net.minecraft.network.protocol.game;

import net.minecraft.world.phys.Vec3;

public class VecDeltaCodec {
    private Vec3 base = Vec3.ZERO;

    public Vec3 getBase() {
        return this.base;
    }

    public void setBase(Vec3 base) {
        this.base = base;
    }
}
