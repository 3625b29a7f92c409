/*
 * Finds the overlays in one chunk of the offgrid index whose state render type equals
 * RenderShape.MODEL, limited to the 16 y levels starting at the origin, and draws them into
 * section buffers. hasOverlays and collect share scan, which stops at the first match when no list
 * is passed. Each Entry carries the host, the state, the offset and, for blocklogged overlays, the
 * open boxes. render translates each entry relative to the origin, tags its buffer through
 * OverlayShaderTags, and draws inside Offsets.suppress and the entry's block entity view.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.world.BlockEntities;
import dev.zalvenex.offgrid.world.Blocklogging;
import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.Layers;
import dev.zalvenex.offgrid.world.OffgridChunk;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Offsets;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;

import org.jetbrains.annotations.Nullable;

/**
 * Collects and renders the model-rendered overlays in the 16 blocks tall section that starts at an origin.
 */
public final class OverlayGeometry {

    private OverlayGeometry() {
    }

    /**
     * @return Whether the section at the origin holds any model-rendered overlay, without collecting them
     */
    public static boolean hasOverlays(final BlockGetter getter, final BlockPos origin) {
        // Passing no list turns scan into an existence check that exits early.
        return scan(getter, origin, null);
    }

    /**
     * @param getter the view to read
     * @param origin Origin of the section
     * @return Every model-rendered overlay in the section, empty when none, or when the getter has no offgrid index
     */
    public static List<Entry> collect(final BlockGetter getter, final BlockPos origin) {
        final List<Entry> entries = new ArrayList<>();
        scan(getter, origin, entries);
        return entries;
    }

    private static boolean scan(final BlockGetter getter, final BlockPos origin,
                                @Nullable final List<Entry> into) {
        final OffgridIndex index = OffgridIndex.of(getter);
        // A missing or empty index means no overlays rather than an error.
        if (index == null || index.isEmpty()) return false;

        // The origin's x and z shifted right by 4 select the chunk, for example x 35 gives chunk
        // 2; after that only y is range-checked per cell.
        final OffgridChunk chunk = index.getChunk(ChunkPos.asLong(origin.getX() >> 4,
                origin.getZ() >> 4));
        if (chunk == null) return false;

        boolean found = false;
        final int minY = origin.getY();
        // The range is inclusive: an origin at y 64 covers 64 to 79.
        final int maxY = minY + 15;
        for (final var cellEntry : chunk.getCells().long2ObjectEntrySet()) {
            final Cell cell = cellEntry.getValue();
            if (!cell.hasOverlays()) continue;

            // Only y is decoded from the packed key, so hosts outside the band are skipped without
            // building a position.
            final int y = BlockPos.getY(cellEntry.getLongKey());
            if (y < minY || y > maxY) continue;

            for (final Overlay overlay : cell.overlays()) {
                final BlockState state = overlay.getState();
                if (state.getRenderShape() != RenderShape.MODEL) continue;
                // In check mode the first matching overlay answers true before any blocklog
                // lookup.
                if (into == null) return true;

                final BlockPos host = BlockPos.of(cellEntry.getLongKey());
                final Blocklogging.Blocklog cut = Blocklogging.at(getter, host, overlay);
                // open stays null when Blocklogging finds no cut, which later selects the plain
                // model draw.
                List<AABB> open = cut == null ? null : cut.open();
                // A HostOutline list is replaced by the boxes HostFaces builds from the host's
                // state and position.
                if (open instanceof Layers.HostOutline) {
                    open = HostFaces.of(Blocklogging.hostState(getter, host), host, open);
                }
                into.add(new Entry(host, overlay, state, overlay.getOffset(), open));
                found = true;
            }
        }
        return found;
    }

    /**
     * Renders the section's model-rendered overlays, each moved by its offset, into the buffers handed in,
     * skipping work outright when the section has none.
     */
    public static void render(final BlockAndTintGetter region, final BlockPos origin,
                              final Function<RenderType, VertexConsumer> buffers) {
        // Collecting up front lets an empty section return before a renderer, pose stack or random
        // source is created.
        final List<Entry> entries = collect(region, origin);
        if (entries.isEmpty()) return;

        final BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();
        final PoseStack poseStack = new PoseStack();
        // One random source is shared by all entries in the section.
        final RandomSource random = RandomSource.create();
        final OverlayShaderTags tags = OverlayShaderTags.create();
        Offsets.suppress(() -> {
            for (final Entry entry : entries) {
                poseStack.pushPose();
                // Example: host (37, 70, 5), origin (32, 64, 0) and offset (0.25, 0, 0) translate
                // by (5.25, 6, 5).
                poseStack.translate(entry.x(origin), entry.y(origin), entry.z(origin));
                // enter is paired with exit after the draw, the same way push is paired with pop.
                tags.enter(entry);
                // The buffer is picked from the state's layer through ItemBlockRenderTypes.getChunkRenderType,
                // then passed through tags.tag.
                final VertexConsumer buffer = tags.tag(buffers.apply(ItemBlockRenderTypes.getChunkRenderType(entry.state())));
                entry.view(() -> {
                    // Plain overlays take the dispatcher's full path; blocklogged ones go straight
                    // to the model renderer with the wrapped model, the state's getSeed seed
                    // at the host, and OverlayTexture.NO_OVERLAY.
                    if (entry.open() == null) {
                        dispatcher.renderBatched(entry.state(), entry.host(), region, poseStack, buffer, entry.culls(), random);
                    } else {
                        dispatcher.getModelRenderer().tesselateBlock(region,
                                entry.model(dispatcher.getBlockModel(entry.state())), entry.state(), entry.host(),
                                poseStack, buffer, entry.culls(), random, entry.state().getSeed(entry.host()),
                                OverlayTexture.NO_OVERLAY);
                    }
                });
                tags.exit();
                poseStack.popPose();
            }
        });
    }

    /**
     * A collected overlay to be drawn relative to the section origin.
     *
     * @param open The open boxes of a blocklogged overlay, null to draw the plain model
     */
    public record Entry(BlockPos host, Overlay overlay, BlockState state, Vec3 offset,
                        @Nullable List<AABB> open) {

        /**
         * @return Whether faces are culled, only for overlays without an offset
         */
        public boolean culls() {
            // Overlays.isZero decides, so any non-zero offset turns face culling off for both draw
            // paths.
            return Overlays.isZero(offset);
        }

        /**
         * Runs {@code action} while viewing the overlay's block entity.
         */
        public void view(final Runnable action) {
            BlockEntities.viewing(overlay.getBlockEntity(), action);
        }

        /**
         * @return The model to actually render, wrapped to the open boxes when there are any, otherwise the
         * given model.
         */
        public BakedModel model(final BakedModel model) {
            // A new wrapper is built on each call, so render creates one per blocklogged entry.
            return open == null ? model : new BlockloggedBakedModel(model, open);
        }

        public float x(final BlockPos origin) {
            // The offset is added before the cast to float, because the pose translation takes
            // floats.
            return (float) (host.getX() - origin.getX() + offset.x);
        }

        public float y(final BlockPos origin) {
            return (float) (host.getY() - origin.getY() + offset.y);
        }

        public float z(final BlockPos origin) {
            return (float) (host.getZ() - origin.getZ() + offset.z);
        }

        /**
         * @return The open boxes, null when the overlay is not blocklogged.
         */
        public @Nullable List<AABB> open() {
            return open;
        }
    }
}
