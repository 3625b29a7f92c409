// Stand-in for Minecraft's ItemBlockRenderTypes: the chunk layer each block is drawn in; solid unless listed.
package net.minecraft.client.renderer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> TYPE_BY_BLOCK = new IdentityHashMap<>();

    static {
        TYPE_BY_BLOCK.put(Blocks.GLASS, RenderType.cutout());
        TYPE_BY_BLOCK.put(Blocks.TORCH, RenderType.cutout());
        TYPE_BY_BLOCK.put(Blocks.WALL_TORCH, RenderType.cutout());
        TYPE_BY_BLOCK.put(Blocks.LANTERN, RenderType.cutout());
    }

    public static RenderType getChunkRenderType(BlockState state) {
        RenderType type = TYPE_BY_BLOCK.get(state.getBlock());
        return type != null ? type : RenderType.solid();
    }

    /** The type a block is drawn with outside chunks: the translucent layer draws as cutout unless asked for. */
    public static RenderType getRenderType(BlockState state, boolean cull) {
        RenderType type = getChunkRenderType(state);
        if (type == RenderType.translucent()) return cull ? RenderType.translucent() : RenderType.cutout();
        return type;
    }
}
