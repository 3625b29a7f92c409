/*
 * Spawns client-side particles and a sound for overlays, sized from the overlay's shape as given
 * by OverlayShapes. destroy fills each box of the shape with a grid of particles whose velocities
 * point away from the box centre, then plays the state's sound at the shape centre. hit spawns a
 * single particle just outside the struck face. Both build the particle from the overlay's state,
 * and every position is the host coordinate plus a shape-local value.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayShapes;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Client only particles and sounds for overlays breaking or being hit.
 */
public final class OverlayEffects {

    private OverlayEffects() {
    }

    /**
     * Fires block break effects for an overlay that was just destroyed.
     *
     * @param level level to spawn particles and play the sound in
     * @param host host block position
     * @param overlay the destroyed overlay
     */
    public static void destroy(final Level level, final BlockPos host, final Overlay overlay) {
        // The short form always plays the sound.
        destroy(level, host, overlay, true);
    }

    /**
     * @see #destroy(Level, BlockPos, Overlay)
     * @param sound Whether to play the break sound.
     */
    public static void destroy(final Level level, final BlockPos host, final Overlay overlay,
                               final boolean sound) {
        final BlockState state = overlay.getState();
        final VoxelShape shape = OverlayShapes.of(level, host, overlay);
        final BlockParticleOption particle = new BlockParticleOption(ParticleTypes.BLOCK, state);
        // An empty shape spawns no particles, but the sound still plays.
        if (!shape.isEmpty()) {
            shape.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> {
                // Sizes are capped at 1, so a box larger than a block gets no more particles than
                // a full block, all placed within one block of its min corner.
                final double sizeX = Math.min(1.0, maxX - minX);
                final double sizeY = Math.min(1.0, maxY - minY);
                final double sizeZ = Math.min(1.0, maxZ - minZ);
                // At least 2 particles per axis, one per started quarter block: a 0.3 wide box
                // gives ceil(1.2) = 2, a full block gives 4, so a full cube spawns 4 × 4 × 4 = 64.
                final int countX = Math.max(2, (int) Math.ceil(sizeX / 0.25));
                final int countY = Math.max(2, (int) Math.ceil(sizeY / 0.25));
                final int countZ = Math.max(2, (int) Math.ceil(sizeZ / 0.25));
                for (int x = 0; x < countX; x++) {
                    for (int y = 0; y < countY; y++) {
                        for (int z = 0; z < countZ; z++) {
                            // Fractions are cell centres, for example 0.125, 0.375, 0.625 and
                            // 0.875 for 4 cells; minus 0.5 they become velocities from -0.375 to
                            // 0.375.
                            final double fractionX = (x + 0.5) / countX;
                            final double fractionY = (y + 0.5) / countY;
                            final double fractionZ = (z + 0.5) / countZ;
                            level.addParticle(particle,
                                    host.getX() + minX + fractionX * sizeX,
                                    host.getY() + minY + fractionY * sizeY,
                                    host.getZ() + minZ + fractionZ * sizeZ,
                                    fractionX - 0.5, fractionY - 0.5, fractionZ - 0.5);
                        }
                    }
                }
            });
        }

        if (!sound) return;

        final Vec3 centre = OverlayShapes.centre(level, host, overlay);
        final SoundType type = state.getSoundType();
        // Two floats from the state's sound type are adjusted before playing: the first becomes
        // (value + 1) / 2 and the second is multiplied by 0.8.
        level.playLocalSound(centre.x, centre.y, centre.z, type.getBreakSound(),
                SoundSource.BLOCKS, (type.getVolume() + 1.0F) / 2.0F, type.getPitch() * 0.8F, false);
    }

    /**
     * Spawns a hit particle for an overlay struck on one of its faces.
     *
     * @param level level to spawn the particle in
     * @param host host block position
     * @param overlay the struck overlay
     * @param side the struck face, the particle spawns just outside it
     */
    public static void hit(final Level level, final BlockPos host, final Overlay overlay,
                           final Direction side) {
        final VoxelShape shape = OverlayShapes.of(level, host, overlay);
        // Nothing spawns for an empty shape.
        if (shape.isEmpty()) return;

        final AABB bounds = shape.bounds();
        final RandomSource random = level.getRandom();
        // Random point within the shape's bounds, inset by 0.1 on each side
        double x = host.getX() + random.nextDouble() * (bounds.maxX - bounds.minX - 0.2) + 0.1
                + bounds.minX;
        double y = host.getY() + random.nextDouble() * (bounds.maxY - bounds.minY - 0.2) + 0.1
                + bounds.minY;
        double z = host.getZ() + random.nextDouble() * (bounds.maxZ - bounds.minZ - 0.2) + 0.1
                + bounds.minZ;

        // Push the struck axis just outside the shape
        switch (side) {
            // Each case replaces only the struck axis, 0.1 beyond the bound on that side; the
            // other two axes keep their random values.
            case DOWN -> y = host.getY() + bounds.minY - 0.1;
            case UP -> y = host.getY() + bounds.maxY + 0.1;
            case NORTH -> z = host.getZ() + bounds.minZ - 0.1;
            case SOUTH -> z = host.getZ() + bounds.maxZ + 0.1;
            case WEST -> x = host.getX() + bounds.minX - 0.1;
            case EAST -> x = host.getX() + bounds.maxX + 0.1;
        }

        // The particle is given zero initial velocity.
        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, overlay.getState()),
                x, y, z, 0.0, 0.0, 0.0);
    }
}
