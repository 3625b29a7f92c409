/*
 * Walks the client level's offgrid index chunk by chunk and cell by cell. For every overlay whose
 * state passes the hasBlockEntity check, it materializes an entity at the host and hands it to the
 * renderer found for that entity. A chunk is skipped by a horizontal distance test unless its
 * sample position lies in a sub-level, and outside sub-levels each host is also tested against the
 * frustum. Every draw is bracketed by a push and pop of the pose stack and wrapped in
 * OverlayContext.run. Crack overlays are drawn last, once per call, through OverlayCracks.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.core.SectionPos;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

import org.jetbrains.annotations.Nullable;

/**
 * Renders overlay block entities from the client offgrid index around the camera.
 *
 * <p>Each renderer runs inside {@link OverlayContext} so it resolves against the overlay.
 */
public final class OverlayBlockEntities {

    /**
     * Cap in blocks on the draw distance; withinRange takes the smaller of this and the option
     * value times 16, then adds 16 blocks of slack.
     */
    private static final double MAX_DISTANCE = 128.0;

    private OverlayBlockEntities() {
    }

    /**
     * Draws every within-range overlay entity.
     *
     * @param poseStack the render matrices, at world space with the camera pose applied
     * @param camera the camera position, to test range
     * @param buffers buffers the entity renderers draw into
     */
    public static void render(final PoseStack poseStack, final Vec3 camera,
                              final MultiBufferSource buffers, @Nullable final Frustum frustum, final float partialTick) {
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        final OffgridIndex index = OffgridIndex.of(level);
        // An absent or empty index returns before anything is drawn, so OverlayCracks.render is
        // not reached in that case either.
        if (level == null || index == null || index.isEmpty()) return;

        final BlockEntityRenderDispatcher dispatcher = minecraft.getBlockEntityRenderDispatcher();
        for (final var chunkEntry : index.getChunks().long2ObjectEntrySet()) {
            final long chunkPos = chunkEntry.getLongKey();
            // One sample position, built from the chunk's x and z with 8 passed to sectionToBlockCoord
            // and y 0, decides for the whole chunk whether it is a sub-level; sub-level chunks
            // skip both the distance and the frustum tests.
            final boolean subLevel = SubLevelView.contains(new BlockPos(
                    SectionPos.sectionToBlockCoord(ChunkPos.getX(chunkPos), 8), 0,
                    SectionPos.sectionToBlockCoord(ChunkPos.getZ(chunkPos), 8)));
            if (!subLevel && !withinRange(minecraft, camera, chunkPos)) continue;

            for (final var cellEntry : chunkEntry.getValue().getCells().long2ObjectEntrySet()) {
                if (!cellEntry.getValue().hasOverlays()) continue;
                // Cell keys are packed block positions, decoded back into the host position.
                final BlockPos host = BlockPos.of(cellEntry.getLongKey());

                // Skip hosts outside the view frustum, except in sub-levels
                if (!subLevel && frustum != null
                        && !frustum.isVisible(new AABB(host).inflate(1.0))) continue;
                for (final Overlay overlay : cellEntry.getValue().overlays()) {
                    // Overlays whose state fails hasBlockEntity are skipped before materialize is
                    // ever called.
                    if (!overlay.getState().hasBlockEntity()) continue;

                    final BlockEntity entity = overlay.materialize(level, host);
                    final BlockEntityRenderer<BlockEntity> renderer = entity == null
                            ? null : dispatcher.getRenderer(entity);
                    // Either materialize returning null or the dispatcher having no renderer skips
                    // the overlay before the pose stack is touched, so push and pop stay balanced.
                    if (renderer == null) continue;

                    // The push comes before SubLevelView.enter moves the pose to the host and the
                    // overlay offset, so the pop below restores the pose for the next overlay.
                    poseStack.pushPose();
                    SubLevelView.enter(poseStack, camera, host, overlay.getOffset(), partialTick);
                    if (subLevel) {
                        // Sub-levels call the renderer directly, lit by the light at the host
                        final int light = LevelRenderer.getLightColor(level, host);
                        OverlayContext.run(level, host, overlay, () ->
                                renderer.render(entity, partialTick, poseStack, buffers, light,
                                        OverlayTexture.NO_OVERLAY));
                    } else {
                        // Outside sub-levels the dispatcher draws the entity itself, still inside
                        // the overlay context so lookups resolve against the overlay.
                        OverlayContext.run(level, host, overlay, () ->
                                dispatcher.render(entity, partialTick, poseStack, buffers));
                    }
                    poseStack.popPose();
                }
            }
        }
        OverlayCracks.render(minecraft, level, poseStack, camera, partialTick);
    }

    private static boolean withinRange(final Minecraft minecraft, final Vec3 camera, final long chunkPos) {
        // Range in blocks, for example with the option at 12: min(128, 192) + 16 = 144; with the
        // option at 4: 64 + 16 = 80.
        final double range = Math.min(MAX_DISTANCE, minecraft.options.getEffectiveRenderDistance() * 16.0) + 16.0;
        final double dx = SectionPos.sectionToBlockCoord(ChunkPos.getX(chunkPos), 8) - camera.x;
        final double dz = SectionPos.sectionToBlockCoord(ChunkPos.getZ(chunkPos), 8) - camera.z;
        // Squared distances are compared, so no square root is needed; only x and z count, so
        // height never excludes a chunk.
        return dx * dx + dz * dz <= range * range;
    }
}
