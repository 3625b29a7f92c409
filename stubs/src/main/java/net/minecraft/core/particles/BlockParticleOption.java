// Stand-in for Minecraft's BlockParticleOption: block-textured particles, such as breaking debris.
package net.minecraft.core.particles;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;
    @Nullable
    private BlockPos pos;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public ParticleType<BlockParticleOption> getType() {
        return this.type;
    }

    public BlockState getState() {
        return this.state;
    }

    /** NeoForge's: the position the particle's texture is taken at, or null for where it spawns. */
    public BlockParticleOption setPos(@Nullable BlockPos pos) {
        this.pos = pos;
        return this;
    }

    @Nullable
    public BlockPos getPos() {
        return this.pos;
    }
}
