// Stand-in for Sodium's BlockRenderer: draws a block's model into the chunk model builder of its layer, moved by the
// block's offset when its state has an offset function, leaving out the faces its neighbours hide.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Function;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers.ChunkModelBuilder;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers.ChunkVertexConsumer;
import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class BlockRenderer {
    private static final Direction[] SIDES = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, null};
    private final LevelSlice slice;
    private final Function<RenderType, ChunkModelBuilder> buffers;
    private final RandomSource random = RandomSource.create();

    public BlockRenderer(LevelSlice slice, Function<RenderType, ChunkModelBuilder> buffers) {
        this.slice = slice;
        this.buffers = buffers;
    }

    public void renderModel(BakedModel model, BlockState state, BlockPos pos, BlockPos origin) {
        Vec3 offset = Vec3.ZERO;
        if (state.hasOffsetFunction()) offset = state.getOffset(this.slice, pos);
        PoseStack poseStack = new PoseStack();
        poseStack.translate(pos.getX() - origin.getX() + offset.x, pos.getY() - origin.getY() + offset.y, pos.getZ() - origin.getZ() + offset.z);
        ChunkVertexConsumer consumer = new ChunkVertexConsumer(this.buffers.apply(ItemBlockRenderTypes.getChunkRenderType(state)));
        for (Direction side : SIDES) {
            if (side != null && !Block.shouldRenderFace(state, this.slice, pos, side, pos.relative(side))) continue;
            this.random.setSeed(state.getSeed(pos));
            int light = LevelRenderer.getLightColor(this.slice, state, side == null ? pos : pos.relative(side));
            for (BakedQuad quad : model.getQuads(state, side, this.random)) {
                // Quads go in with a fixed white colour and only flat per-face light in this stub,
                // unlike Sodium, which tints quads from the block's colour provider and applies
                // smooth lighting with ambient occlusion.
                consumer.putBulkData(poseStack.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, light, OverlayTexture.NO_OVERLAY);
            }
        }
    }
}
