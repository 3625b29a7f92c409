// Stand-in for Minecraft's BlockEntityRenderDispatcher: the renderer of each block entity type, and drawing a block entity
// with it, lit at its position. The moving piston's renderer is registered from the start.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private static final int FULL_BRIGHT = 15728880;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public BlockEntityRenderDispatcher(BlockRenderDispatcher blockRenderDispatcher) {
        // Only the moving piston gets a renderer here; Minecraft builds one for each block entity
        // type that has a registered provider.
        register(BlockEntityType.PISTON, new PistonHeadRenderer(blockRenderDispatcher));
    }

    public <E extends BlockEntity> void register(BlockEntityType<E> type, BlockEntityRenderer<E> renderer) {
        this.renderers.put(type, renderer);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) this.renderers.get(blockEntity.getType());
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        // Minecraft's dispatcher also skips a block entity beyond its renderer's view distance and
        // turns a render failure into a crash report; this stub draws whenever a renderer and a
        // level exist.
        if (renderer != null && blockEntity.hasLevel()) setupAndRender(renderer, blockEntity, partialTick, poseStack, bufferSource);
    }

    private static <T extends BlockEntity> void setupAndRender(BlockEntityRenderer<T> renderer, T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        Level level = blockEntity.getLevel();
        int light = level != null ? LevelRenderer.getLightColor(level, blockEntity.getBlockPos()) : FULL_BRIGHT;
        renderer.render(blockEntity, partialTick, poseStack, bufferSource, light, OverlayTexture.NO_OVERLAY);
    }
}
