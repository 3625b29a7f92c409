/*
 * Keeps a registry of Cover strategies that recognise covered real states and report their raw
 * state and snow layers. queue adds a position to the index's uncover tasks when its real state is
 * covered. uncover later writes the raw state and tries to keep up to eight snow layers as a
 * field_10477 overlay, either adding one or growing an existing one, and drops any layers it
 * cannot keep through method_9497.
 */
package dev.zalvenex.offgrid.world;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2488;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public final class Covers {
    private static final int MAX_SNOW_LAYERS = 8;
    /**
     * CopyOnWriteArrayList lets addCover run while lookups iterate; the first registered cover
     * that claims a state wins.
     */
    private static final List<Cover> COVERS = new CopyOnWriteArrayList<>();

    private Covers() {
    }

    public static void addCover(Cover cover) {
        COVERS.add(cover);
    }

    @Nullable
    private static Cover of(class_2680 state) {
        if (COVERS.isEmpty()) {
            return null;
        }
        for (Cover cover : COVERS) {
            if (cover.covers(state)) {
                return cover;
            }
        }
        return null;
    }

    public static boolean isCovered(class_2680 state) {
        return of(state) != null;
    }

    public static class_2680 raw(class_1922 getter, class_2338 pos, class_2680 state) {
        // Falls back to the given state when no cover matches or the cover's raw state is null or
        // method_26215.
        var cover = of(state);
        if (cover == null) {
            return state;
        }
        var raw = cover.raw(getter, pos, state);
        return raw == null || raw.method_26215() ? state : raw;
    }

    public static int snow(class_1922 getter, class_2338 pos, class_2680 state) {
        var cover = of(state);
        return cover == null ? 0 : cover.layers(getter, pos, state);
    }

    public static void queue(class_1937 level, class_2338 pos) {
        // Only class_3218 levels queue anything, and only when the real state is covered.
        if (!(level instanceof class_3218) || COVERS.isEmpty() || !isCovered(Cells.realState(level, pos))) {
            return;
        }

        var index = OffgridIndex.of(level);
        if (index != null) {
            index.getTasks().getUncovers().add(pos.method_10063());
        }
    }

    public static void uncover(class_3218 level, class_2338 pos) {
        // Needs a covered real state and a non-empty cell, and rejects a raw state that is itself
        // covered.
        var covered = Cells.realState(level, pos);
        var cover = of(covered);
        var cell = Cells.get(level, pos);
        if (cover == null || cell == null || cell.isEmpty()) {
            return;
        }

        var raw = cover.raw(level, pos, covered);
        if (raw == null || raw.method_26215() || isCovered(raw)) {
            return;
        }

        // Clamped to MAX_SNOW_LAYERS, so a cover reporting 10 layers keeps at most 8.
        var layers = Math.min(cover.layers(level, pos, covered), MAX_SNOW_LAYERS);
        level.method_8652(pos, raw, 3);
        if (layers > 0) {
            keepSnow(level, pos, raw, layers);
        }
    }

    private static void keepSnow(class_3218 level, class_2338 pos, class_2680 host, int layers) {
        // Without a layer overlay it tries counts from layers downward until one fits and is
        // added. An existing field_10477 layer is instead grown toward current plus layers, capped
        // at 8. For example, with current 5 and 6 requested, it tries 8, which adds 3, then 7 and
        // 6.
        var snowLayer = Layers.layerIn(level, pos);
        int kept = 0;
        if (snowLayer == null) {
            for (int requested = layers; requested > 0 && kept == 0; requested--) {
                var snow = class_2246.field_10477.method_9564()
                        .method_11657(class_2488.field_11518, requested);
                if (Blocklogging.of(snow, host) != null
                        && Overlays.survives(level, pos, snow, class_243.field_1353, null, null)
                        && Overlays.add(level, pos, snow, class_243.field_1353, null) != null) {
                    kept = requested;
                }
            }
        } else if (snowLayer.getState().method_27852(class_2246.field_10477)) {
            int current = snowLayer.getState().method_11654(class_2488.field_11518);
            for (int requested = Math.min(current + layers, MAX_SNOW_LAYERS); requested > current && kept == 0; requested--) {
                var grown = snowLayer.getState().method_11657(class_2488.field_11518, requested);
                int added = requested - current;
                if (Blocklogging.of(grown, host) != null
                        && OverlayContext.call(level, pos, snowLayer,
                        () -> level.method_8652(pos, grown, 3))) {
                    kept = added;
                }
            }
        }

        // Whatever was not kept is dropped: with 6 requested and 3 kept, a field_10477 state with
        // 3 layers goes to method_9497.
        if (kept < layers) {
            class_2248.method_9497(class_2246.field_10477.method_9564()
                    .method_11657(class_2488.field_11518, layers - kept), level, pos);
        }
    }

    /**
     * A null from raw is treated by callers as having no raw form.
     */
    public interface Cover {
        boolean covers(class_2680 state);

        @Nullable
        class_2680 raw(class_1922 getter, class_2338 pos, class_2680 state);

        int layers(class_1922 getter, class_2338 pos, class_2680 state);
    }
}
