/*
 * Finds the overlays in one chunk of the offgrid index whose state render type equals
 * class_2464.field_11458, limited to the 16 y levels starting at the origin, and draws them into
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

import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_1921;
import net.minecraft.class_1922;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_4696;
import net.minecraft.class_5819;
import net.minecraft.class_776;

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
    public static boolean hasOverlays(final class_1922 getter, final class_2338 origin) {
        // Passing no list turns scan into an existence check that exits early.
        return scan(getter, origin, null);
    }

    /**
     * @param getter the view to read
     * @param origin Origin of the section
     * @return Every model-rendered overlay in the section, empty when none, or when the getter has no offgrid index
     */
    public static List<Entry> collect(final class_1922 getter, final class_2338 origin) {
        final List<Entry> entries = new ArrayList<>();
        scan(getter, origin, entries);
        return entries;
    }

    private static boolean scan(final class_1922 getter, final class_2338 origin,
                                @Nullable final List<Entry> into) {
        final OffgridIndex index = OffgridIndex.of(getter);
        // A missing or empty index means no overlays rather than an error.
        if (index == null || index.isEmpty()) return false;

        // The origin's x and z shifted right by 4 select the chunk, for example x 35 gives chunk
        // 2; after that only y is range-checked per cell.
        final OffgridChunk chunk = index.getChunk(class_1923.method_8331(origin.method_10263() >> 4,
                origin.method_10260() >> 4));
        if (chunk == null) return false;

        boolean found = false;
        final int minY = origin.method_10264();
        // The range is inclusive: an origin at y 64 covers 64 to 79.
        final int maxY = minY + 15;
        for (final var cellEntry : chunk.getCells().long2ObjectEntrySet()) {
            final Cell cell = cellEntry.getValue();
            if (!cell.hasOverlays()) continue;

            // Only y is decoded from the packed key, so hosts outside the band are skipped without
            // building a position.
            final int y = class_2338.method_10071(cellEntry.getLongKey());
            if (y < minY || y > maxY) continue;

            for (final Overlay overlay : cell.overlays()) {
                final class_2680 state = overlay.getState();
                if (state.method_26217() != class_2464.field_11458) continue;
                // In check mode the first matching overlay answers true before any blocklog
                // lookup.
                if (into == null) return true;

                final class_2338 host = class_2338.method_10092(cellEntry.getLongKey());
                final Blocklogging.Blocklog cut = Blocklogging.at(getter, host, overlay);
                // open stays null when Blocklogging finds no cut, which later selects the plain
                // model draw.
                List<class_238> open = cut == null ? null : cut.open();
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
    public static void render(final class_1920 region, final class_2338 origin,
                              final Function<class_1921, class_4588> buffers) {
        // Collecting up front lets an empty section return before a renderer, pose stack or random
        // source is created.
        final List<Entry> entries = collect(region, origin);
        if (entries.isEmpty()) return;

        final class_776 dispatcher = class_310.method_1551().method_1541();
        final class_4587 poseStack = new class_4587();
        // One random source is shared by all entries in the section.
        final class_5819 random = class_5819.method_43047();
        final OverlayShaderTags tags = OverlayShaderTags.create();
        Offsets.suppress(() -> {
            for (final Entry entry : entries) {
                poseStack.method_22903();
                // Example: host (37, 70, 5), origin (32, 64, 0) and offset (0.25, 0, 0) translate
                // by (5.25, 6, 5).
                poseStack.method_46416(entry.x(origin), entry.y(origin), entry.z(origin));
                // enter is paired with exit after the draw, the same way push is paired with pop.
                tags.enter(entry);
                // The buffer is picked from the state's layer through class_4696.method_23679,
                // then passed through tags.tag.
                final class_4588 buffer = tags.tag(buffers.apply(class_4696.method_23679(entry.state())));
                entry.view(() -> {
                    // Plain overlays take the dispatcher's full path; blocklogged ones go straight
                    // to the model renderer with the wrapped model, the state's method_26190 seed
                    // at the host, and class_4608.field_21444.
                    if (entry.open() == null) {
                        dispatcher.method_3355(entry.state(), entry.host(), region, poseStack, buffer, entry.culls(), random);
                    } else {
                        dispatcher.method_3350().method_3374(region,
                                entry.model(dispatcher.method_3349(entry.state())), entry.state(), entry.host(),
                                poseStack, buffer, entry.culls(), random, entry.state().method_26190(entry.host()),
                                class_4608.field_21444);
                    }
                });
                tags.exit();
                poseStack.method_22909();
            }
        });
    }

    /**
     * A collected overlay to be drawn relative to the section origin.
     *
     * @param open The open boxes of a blocklogged overlay, null to draw the plain model
     */
    public record Entry(class_2338 host, Overlay overlay, class_2680 state, class_243 offset,
                        @Nullable List<class_238> open) {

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
        public class_1087 model(final class_1087 model) {
            // A new wrapper is built on each call, so render creates one per blocklogged entry.
            return open == null ? model : new BlockloggedBakedModel(model, open);
        }

        public float x(final class_2338 origin) {
            // The offset is added before the cast to float, because the pose translation takes
            // floats.
            return (float) (host.method_10263() - origin.method_10263() + offset.field_1352);
        }

        public float y(final class_2338 origin) {
            return (float) (host.method_10264() - origin.method_10264() + offset.field_1351);
        }

        public float z(final class_2338 origin) {
            return (float) (host.method_10260() - origin.method_10260() + offset.field_1350);
        }

        /**
         * @return The open boxes, null when the overlay is not blocklogged.
         */
        public @Nullable List<class_238> open() {
            return open;
        }
    }
}
