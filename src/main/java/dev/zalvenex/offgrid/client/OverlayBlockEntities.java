/*
 * Walks the client level's offgrid index chunk by chunk and cell by cell. For every overlay whose
 * state passes the method_31709 check, it materializes an entity at the host and hands it to the
 * renderer found for that entity. A chunk is skipped by a horizontal distance test unless its
 * sample position lies in a sub-level, and outside sub-levels each host is also tested against the
 * frustum. Every draw is bracketed by a push and pop of the pose stack and wrapped in
 * OverlayContext.run. Crack overlays are drawn last, once per call, through OverlayCracks.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_824;
import net.minecraft.class_827;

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
    public static void render(final class_4587 poseStack, final class_243 camera,
                              final class_4597 buffers, @Nullable final class_4604 frustum, final float partialTick) {
        final class_310 minecraft = class_310.method_1551();
        final class_638 level = minecraft.field_1687;
        final OffgridIndex index = OffgridIndex.of(level);
        // An absent or empty index returns before anything is drawn, so OverlayCracks.render is
        // not reached in that case either.
        if (level == null || index == null || index.isEmpty()) return;

        final class_824 dispatcher = minecraft.method_31975();
        for (final var chunkEntry : index.getChunks().long2ObjectEntrySet()) {
            final long chunkPos = chunkEntry.getLongKey();
            // One sample position, built from the chunk's x and z with 8 passed to method_32205
            // and y 0, decides for the whole chunk whether it is a sub-level; sub-level chunks
            // skip both the distance and the frustum tests.
            final boolean subLevel = SubLevelView.contains(new class_2338(
                    class_4076.method_32205(class_1923.method_8325(chunkPos), 8), 0,
                    class_4076.method_32205(class_1923.method_8332(chunkPos), 8)));
            if (!subLevel && !withinRange(minecraft, camera, chunkPos)) continue;

            for (final var cellEntry : chunkEntry.getValue().getCells().long2ObjectEntrySet()) {
                if (!cellEntry.getValue().hasOverlays()) continue;
                // Cell keys are packed block positions, decoded back into the host position.
                final class_2338 host = class_2338.method_10092(cellEntry.getLongKey());

                // Skip hosts outside the view frustum, except in sub-levels
                if (!subLevel && frustum != null
                        && !frustum.method_23093(new class_238(host).method_1014(1.0))) continue;
                for (final Overlay overlay : cellEntry.getValue().overlays()) {
                    // Overlays whose state fails method_31709 are skipped before materialize is
                    // ever called.
                    if (!overlay.getState().method_31709()) continue;

                    final class_2586 entity = overlay.materialize(level, host);
                    final class_827<class_2586> renderer = entity == null
                            ? null : dispatcher.method_3550(entity);
                    // Either materialize returning null or the dispatcher having no renderer skips
                    // the overlay before the pose stack is touched, so push and pop stay balanced.
                    if (renderer == null) continue;

                    // The push comes before SubLevelView.enter moves the pose to the host and the
                    // overlay offset, so the pop below restores the pose for the next overlay.
                    poseStack.method_22903();
                    SubLevelView.enter(poseStack, camera, host, overlay.getOffset(), partialTick);
                    if (subLevel) {
                        // Sub-levels call the renderer directly, lit by the light at the host
                        final int light = class_761.method_23794(level, host);
                        OverlayContext.run(level, host, overlay, () ->
                                renderer.method_3569(entity, partialTick, poseStack, buffers, light,
                                        class_4608.field_21444));
                    } else {
                        // Outside sub-levels the dispatcher draws the entity itself, still inside
                        // the overlay context so lookups resolve against the overlay.
                        OverlayContext.run(level, host, overlay, () ->
                                dispatcher.method_3555(entity, partialTick, poseStack, buffers));
                    }
                    poseStack.method_22909();
                }
            }
        }
        OverlayCracks.render(minecraft, level, poseStack, camera, partialTick);
    }

    private static boolean withinRange(final class_310 minecraft, final class_243 camera, final long chunkPos) {
        // Range in blocks, for example with the option at 12: min(128, 192) + 16 = 144; with the
        // option at 4: 64 + 16 = 80.
        final double range = Math.min(MAX_DISTANCE, minecraft.field_1690.method_38521() * 16.0) + 16.0;
        final double dx = class_4076.method_32205(class_1923.method_8325(chunkPos), 8) - camera.field_1352;
        final double dz = class_4076.method_32205(class_1923.method_8332(chunkPos), 8) - camera.field_1350;
        // Squared distances are compared, so no square root is needed; only x and z count, so
        // height never excludes a chunk.
        return dx * dx + dz * dz <= range * range;
    }
}
