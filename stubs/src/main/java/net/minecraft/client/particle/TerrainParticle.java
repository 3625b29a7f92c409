// Stand-in for Minecraft's TerrainParticle: a falling fleck of a block, showing its state's particle sprite.
package net.minecraft.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TerrainParticle extends Particle {
    protected final TextureAtlasSprite sprite;

    public TerrainParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, BlockState state) {
        this(level, x, y, z, xSpeed, ySpeed, zSpeed, state, BlockPos.containing(x, y, z));
    }

    public TerrainParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, BlockState state, BlockPos pos) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprite = Minecraft.getInstance().getBlockRenderer().getBlockModel(state).getParticleIcon();
        // The pos is ignored here, unlike Minecraft, which uses it to tint the fleck with the
        // block's colour.
        this.gravity = 1.0F;
        this.quadSize /= 2.0F;
    }
}
