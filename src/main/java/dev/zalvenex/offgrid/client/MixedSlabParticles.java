/*
 * Spawns one hit particle on the half of a mixed slab the player is targeting, textured with that
 * half's state. It returns false and spawns nothing when the block isn't a mixed slab, there's no
 * player, or that half is missing.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TerrainParticle;

public final class MixedSlabParticles {
    private MixedSlabParticles() {
    }

    public static boolean crack(ClientLevel level, BlockPos pos, Direction side) {
        BlockState state = level.getBlockState(pos);
        Minecraft client = Minecraft.getInstance();
        if (!(state.getBlock() instanceof MixedSlabBlock) || client.player == null) return false;

        Direction.Axis axis = state.getValue(MixedSlabBlock.AXIS);
        boolean second = MixedSlabs.targetsSecond(client.player, pos, axis);
        BlockState half = MixedSlabs.half(level, pos, second);
        if (half == null) return false;

        AABB box = MixedSlabs.halfShape(axis, second).bounds();
        RandomSource random = level.getRandom();
        // Each coordinate is random within the half's box, inset by 0.1 on both sides. For a box
        // from 0 to 0.5 on Y, y falls between pos + 0.1 and pos + 0.4.
        double x = pos.getX() + random.nextDouble() * (box.maxX - box.minX - 0.2) + 0.1 + box.minX;
        double y = pos.getY() + random.nextDouble() * (box.maxY - box.minY - 0.2) + 0.1 + box.minY;
        double z = pos.getZ() + random.nextDouble() * (box.maxZ - box.minZ - 0.2) + 0.1 + box.minZ;

        // The coordinate along the hit side is then moved 0.1 beyond that face of the half's box,
        // so the particle starts just outside the half rather than inside it.
        switch (side) {
            case DOWN -> y = pos.getY() + box.minY - 0.1;
            case UP -> y = pos.getY() + box.maxY + 0.1;
            case NORTH -> z = pos.getZ() + box.minZ - 0.1;
            case SOUTH -> z = pos.getZ() + box.maxZ + 0.1;
            case WEST -> x = pos.getX() + box.minX - 0.1;
            case EAST -> x = pos.getX() + box.maxX + 0.1;
        }

        // The particle starts with zero velocity, and the trailing calls apply the 0.2 and 0.6
        // factors to it.
        client.particleEngine.add(new TerrainParticle(level, x, y, z, 0.0, 0.0, 0.0, half, pos).setPower(0.2F).scale(0.6F));
        return true;
    }
}
