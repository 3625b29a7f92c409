// Stand-in for Minecraft's ParticleEngine: keeps the client level's particles and ticks them; makes block particles,
// the burst of a broken block and the flecks of a block being hit.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ParticleEngine {
    protected ClientLevel level;
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    public ParticleEngine(ClientLevel level) {
        this.level = level;
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        this.particles.clear();
    }

    public void add(Particle particle) {
        this.particles.add(particle);
    }

    /** Makes and adds the particle the options describe; only block particles are made, and none of air. */
    @Nullable
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        if (!(options instanceof BlockParticleOption block) || block.getState().isAir()) return null;
        Particle particle = new TerrainParticle(this.level, x, y, z, xSpeed, ySpeed, zSpeed, block.getState());
        add(particle);
        return particle;
    }

    public void tick() {
        for (Particle particle : List.copyOf(this.particles)) particle.tick();
        this.particles.removeIf(particle -> !particle.isAlive());
    }

    /** Fills each box of the broken block's shape with a grid of particles flying out from its middle. */
    public void destroy(BlockPos pos, BlockState state) {
        if (state.isAir()) return;
        state.getShape(this.level, pos).forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> {
            double sizeX = Math.min(1.0, maxX - minX);
            double sizeY = Math.min(1.0, maxY - minY);
            double sizeZ = Math.min(1.0, maxZ - minZ);
            int countX = Math.max(2, Mth.ceil(sizeX / 0.25));
            int countY = Math.max(2, Mth.ceil(sizeY / 0.25));
            int countZ = Math.max(2, Mth.ceil(sizeZ / 0.25));
            for (int i = 0; i < countX; i++) {
                for (int j = 0; j < countY; j++) {
                    for (int k = 0; k < countZ; k++) {
                        double fx = (i + 0.5) / countX;
                        double fy = (j + 0.5) / countY;
                        double fz = (k + 0.5) / countZ;
                        add(new TerrainParticle(this.level, pos.getX() + fx * sizeX + minX, pos.getY() + fy * sizeY + minY, pos.getZ() + fz * sizeZ + minZ,
                                fx - 0.5, fy - 0.5, fz - 0.5, state, pos));
                    }
                }
            }
        });
    }

    /** One fleck just outside the struck face of the block being hit. */
    public void crack(BlockPos pos, Direction side) {
        BlockState state = this.level.getBlockState(pos);
        if (state.getRenderShape() == RenderShape.INVISIBLE) return;
        VoxelShape shape = state.getShape(this.level, pos);
        if (shape.isEmpty()) return;
        AABB box = shape.bounds();
        double x = pos.getX() + this.random.nextDouble() * (box.maxX - box.minX - 0.2) + 0.1 + box.minX;
        double y = pos.getY() + this.random.nextDouble() * (box.maxY - box.minY - 0.2) + 0.1 + box.minY;
        double z = pos.getZ() + this.random.nextDouble() * (box.maxZ - box.minZ - 0.2) + 0.1 + box.minZ;
        switch (side) {
            case DOWN -> y = pos.getY() + box.minY - 0.1;
            case UP -> y = pos.getY() + box.maxY + 0.1;
            case NORTH -> z = pos.getZ() + box.minZ - 0.1;
            case SOUTH -> z = pos.getZ() + box.maxZ + 0.1;
            case WEST -> x = pos.getX() + box.minX - 0.1;
            case EAST -> x = pos.getX() + box.maxX + 0.1;
        }
        add(new TerrainParticle(this.level, x, y, z, 0.0, 0.0, 0.0, state, pos).setPower(0.2F).scale(0.6F));
    }

    /** NeoForge's: the flecks of a block the player hits, for the face hit. */
    public void addBlockHitEffects(BlockPos pos, BlockHitResult target) {
        crack(pos, target.getDirection());
    }

    /** How many particles are alive, as the debug screen shows it. */
    public String countParticles() {
        return String.valueOf(this.particles.size());
    }
}
