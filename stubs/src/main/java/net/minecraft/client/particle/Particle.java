// Stand-in for Minecraft's Particle: a short-lived point that moves with its speed, falls with its gravity and dies of age.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected float gravity;
    protected float quadSize;
    protected int age;
    protected int lifetime;
    protected boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.quadSize = 0.1F * (this.random.nextFloat() * 0.5F + 0.5F) * 2.0F;
        this.lifetime = (int) (4.0F / (this.random.nextFloat() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this(level, x, y, z);
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
    }

    public Particle setPower(float multiplier) {
        this.xd *= multiplier;
        this.yd = (this.yd - 0.1) * multiplier + 0.1;
        this.zd *= multiplier;
        return this;
    }

    public Particle scale(float scale) {
        this.quadSize *= scale;
        return this;
    }

    public void tick() {
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }
        this.yd -= 0.04 * this.gravity;
        // Moves straight through blocks, unlike Minecraft's particles, which collide with blocks
        // and slow down on the ground.
        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;
        this.xd *= 0.98;
        this.yd *= 0.98;
        this.zd *= 0.98;
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !this.removed;
    }

    public Vec3 getPos() {
        return new Vec3(this.x, this.y, this.z);
    }
}
