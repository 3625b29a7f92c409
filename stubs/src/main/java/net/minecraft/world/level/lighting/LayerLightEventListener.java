// Stand-in for Minecraft's LayerLightEventListener: one light layer's value at a position.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public interface LayerLightEventListener extends LightEventListener {
    int getLightValue(BlockPos pos);
}
