// Stand-in for Minecraft's LightEventListener: takes block changes and recomputes light for them.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public interface LightEventListener {
    void checkBlock(BlockPos pos);

    boolean hasLightWork();

    int runLightUpdates();
}
