// Stand-in for Minecraft's BlockColors: the tint providers by block, with those mods registered through Fabric API's
// ColorProviderRegistry; -1 (no tint) where a block has none.
package net.minecraft.client.color.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockColors {
    private final Map<Block, BlockColor> blockColors = new IdentityHashMap<>();

    public static BlockColors createDefault() {
        return new BlockColors();
    }

    public void register(BlockColor blockColor, Block... blocks) {
        for (Block block : blocks) this.blockColors.put(block, blockColor);
    }

    /** Whether the block has a tint provider, so its model's faces take a tint index. */
    public boolean isTinted(Block block) {
        return this.blockColors.containsKey(block) || ColorProviderRegistry.BLOCK.get(block) != null;
    }

    public int getColor(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
        BlockColor color = this.blockColors.get(state.getBlock());
        if (color == null) color = ColorProviderRegistry.BLOCK.get(state.getBlock());
        return color == null ? -1 : color.getColor(state, level, pos, tintIndex);
    }
}
