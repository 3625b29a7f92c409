// Stand-in for Minecraft's PistonHeadRenderer: draws the block a piston moves, shifted along its travel.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PistonHeadRenderer implements BlockEntityRenderer<PistonMovingBlockEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public PistonHeadRenderer(BlockRenderDispatcher blockRenderer) {
        this.blockRenderer = blockRenderer;
    }

    @Override
    public void render(PistonMovingBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Level level = blockEntity.getLevel();
        if (level == null) return;
        Direction movement = blockEntity.isExtending() ? blockEntity.getDirection() : blockEntity.getDirection().getOpposite();
        BlockPos from = blockEntity.getBlockPos().relative(movement.getOpposite());
        BlockState state = blockEntity.getMovedState();
        if (state.isAir()) return;
        poseStack.pushPose();
        poseStack.translate(blockEntity.getXOff(partialTick), blockEntity.getYOff(partialTick), blockEntity.getZOff(partialTick));
        // Minecraft's renderer draws a short piston head and a retracting piston's base specially,
        // and takes the moving-block render type; this stub draws only the moved state, in its
        // chunk layer.
        renderBlock(from, state, poseStack, bufferSource, level, false, packedOverlay);
        poseStack.popPose();
    }

    private void renderBlock(BlockPos pos, BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, Level level, boolean extended, int packedOverlay) {
        this.blockRenderer.getModelRenderer().tesselateBlock(level, this.blockRenderer.getBlockModel(state), state, pos, poseStack,
                bufferSource.getBuffer(ItemBlockRenderTypes.getChunkRenderType(state)), extended, RandomSource.create(), state.getSeed(pos), packedOverlay);
    }
}
