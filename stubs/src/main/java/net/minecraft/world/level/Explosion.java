// Stand-in for Minecraft's Explosion: finds the blocks within its radius that it is strong enough to break, then
// breaks them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import standin.launch.Patched;

public class Explosion {
    private final Level level;
    private final double x, y, z;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, double x, double y, double z, float radius, BlockInteraction blockInteraction) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.blockInteraction = blockInteraction;
    }

    /** Marks each block within the radius whose blast resistance the remaining force overcomes. */
    public void explode() {
        int reach = (int) Math.ceil(this.radius);
        BlockPos center = BlockPos.containing(this.x, this.y, this.z);
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-reach, -reach, -reach), center.offset(reach, reach, reach))) {
            double distance = Math.sqrt(pos.getCenter().distanceToSqr(this.x, this.y, this.z));
            if (distance > this.radius) continue;
            BlockState state = this.level.getBlockState(pos);
            if (state.isAir()) continue;
            // NeoForge asks the block at its position for its resistance
            float resistance = Patched.neoForge ? state.getExplosionResistance(this.level, pos, this) : state.getBlock().getExplosionResistance();
            float force = (float) (this.radius * 1.3 - distance) - (resistance + 0.3F) * 0.3F;
            if (force > 0.0F) this.toBlow.add(pos.immutable());
        }
    }

    public boolean interactsWithBlocks() {
        return this.blockInteraction != BlockInteraction.KEEP;
    }

    public List<BlockPos> getToBlow() {
        return this.toBlow;
    }

    /** Breaks the marked blocks, dropping them unless the explosion destroys them outright. */
    public void finalizeExplosion(boolean spawnParticles) {
        if (!interactsWithBlocks()) return;
        for (BlockPos pos : this.toBlow) {
            BlockState state = this.level.getBlockState(pos);
            if (state.isAir()) continue;
            if (this.blockInteraction == BlockInteraction.DESTROY) Block.dropResources(state, this.level, pos, state.hasBlockEntity() ? this.level.getBlockEntity(pos) : null);
            this.level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }
}
