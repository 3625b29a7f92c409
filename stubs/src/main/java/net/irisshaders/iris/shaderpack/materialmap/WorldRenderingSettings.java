// Stand-in for Iris's WorldRenderingSettings: the block ids a shader pack maps block states to, set when a pack loads.
package net.irisshaders.iris.shaderpack.materialmap;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class WorldRenderingSettings {
    public static final WorldRenderingSettings INSTANCE = new WorldRenderingSettings();
    @Nullable
    private Object2IntMap<BlockState> blockStateIds;

    private WorldRenderingSettings() {
    }

    @Nullable
    public Object2IntMap<BlockState> getBlockStateIds() {
        return this.blockStateIds;
    }

    public void setBlockStateIds(@Nullable Object2IntMap<BlockState> ids) {
        this.blockStateIds = ids;
    }
}
