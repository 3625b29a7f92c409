/*
 * Keeps layer blocks from a tag, such as snow, as blocklogged overlays in the cell of the block
 * beneath them, rather than as blocks of their own. When a solid block is placed into a layer,
 * preserving opens a REPLACED_LAYERS scope; onReplaced fills it during the placement, and restore
 * puts each layer back as an overlay once placement succeeds. snowfall adds or grows snow
 * overlays, and forShape, queueUnderside and settleUnderside keep the snowy property of the block
 * beneath in step with an overlay layer above it. Every path checks the level's allowsLayering
 * setting, and nested or in-overlay calls are left alone.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.OffgridSettings;
import dev.zalvenex.offgrid.OffgridTags;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_247;
import net.minecraft.class_2488;
import net.minecraft.class_259;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3726;

import org.jetbrains.annotations.Nullable;

/**
 * Layer blocks, such as snow, kept as blocklogged overlays in the
 * cell of the block they rest on.
 */
public final class Layers {
    /**
     * The highest layer count a snow overlay may reach, whatever maxLayers is passed to snowfall.
     */
    private static final int MAX_SNOW_LAYERS = 8;

    private Layers() {
    }

    public static boolean isLayer(class_2680 state) {
        return state.method_26164(OffgridTags.LAYERS);
    }

    // Whether a layer can rest on this block.
    public static boolean isHost(class_2680 host) {
        // A host must be a real, solid, non-layer block: empty, replaceable, fluid-type blocks and
        // one excluded block are all rejected, so layers never stack on layers.
        return !host.method_26215()
            && !isLayer(host)
            && !host.method_45474()
            && !(host.method_26204() instanceof class_2404)
            && !host.method_27852(class_2246.field_10008);
    }

    // Whether a layer gives way to the block item being placed into it.
    public static boolean yields(class_2680 layer, class_1750 context) {
        // Inside an overlay context, or for an item that doesn't place a block, the layer never
        // gives way.
        if (!isLayer(layer)
            || OverlayContext.current() != null
            || !(context.method_8041().method_7909() instanceof class_1747 item)) {
            return false;
        }
        return OffgridSettings.of(context.method_8045()).allowsLayering()
            && cutsThrough(layer, item.method_7711().method_9564());
    }

    private static boolean cutsThrough(class_2680 layer, class_2680 placing) {
        // The placed block must cut layers, be able to host one itself, and let this layer
        // blocklog with it, so the layer can move into its cell.
        return cutsLayers(placing)
            && isHost(placing)
            && Blocklogging.of(layer, placing) != null;
    }

    // A block that can't be offset and has a collision shape replaces
    // the layer it is placed into.
    private static boolean cutsLayers(class_2680 placing) {
        // The collision shape is tested at the origin of an empty getter with an empty context, so
        // only the state's own shape counts and not the world around it.
        return !isLayer(placing)
            && !Overlays.canOffset(placing)
            && !placing.method_26194(
                class_2682.field_12294,
                class_2338.field_10980,
                class_3726.method_16194()
            ).method_1110();
    }

    // The blocklogged, non-offset layer in a cell, if any.
    @Nullable
    public static Overlay layerIn(class_1937 level, class_2338 pos) {
        for (var overlay : Cells.overlays(level, pos)) {
            if (isLayer(overlay.getState())
                && Overlays.isZero(overlay.getOffset())
                && Blocklogging.at(level, pos, overlay) != null) {
                return overlay;
            }
        }
        return null;
    }

    // Blocks with a snowy property see the layer above them in place
    // of the neighbour state.
    public static class_2680 forShape(
        class_2680 asking,
        class_1922 getter,
        class_2338 pos,
        class_2338 neighbour,
        class_2680 neighbourState
    ) {
        // Only a block with the snowy property looking at the position directly above it is
        // redirected; every other lookup gets the real neighbour.
        if (!asking.method_28498(class_2741.field_12512)
            || !neighbour.equals(pos.method_10084())) {
            return neighbourState;
        }
        var layer = layerAt(getter, neighbour);
        return layer != null
            ? layer
            : neighbourState;
    }

    @Nullable
    private static class_2680 layerAt(class_1922 getter, class_2338 pos) {
        var index = OffgridIndex.of(getter);
        // Any getter is accepted: without an index, or with an empty one, there can be no layer,
        // and null is returned without touching cells.
        if (index == null || index.isEmpty()) {
            return null;
        }
        var cell = index.getCell(pos);
        if (cell == null || !cell.hasOverlays()) {
            return null;
        }
        for (var overlay : cell.overlays()) {
            if (isLayer(overlay.getState())
                && Overlays.isZero(overlay.getOffset())
                && Blocklogging.at(getter, pos, overlay) != null) {
                return overlay.getState();
            }
        }
        return null;
    }

    // Queues the block below the host for settleUnderside.
    public static void queueUnderside(class_3218 level, class_2338 host) {
        var index = OffgridIndex.of(level);
        if (index != null) {
            // The position is stored as a packed long in the index's task list.
            index.getTasks().getUndersides().add(host.method_10074().method_10063());
        }
    }

    // Brings the snowy property of the block at pos up to date with
    // its neighbours.
    public static void settleUnderside(class_3218 level, class_2338 pos) {
        var state = level.method_8320(pos);
        if (!state.method_28498(class_2741.field_12512)) {
            return;
        }
        // The state is recomputed from its neighbours and is used only if it is still the same
        // block with a snowy property.
        var updated = class_2248.method_9510(state, level, pos);
        if (!updated.method_27852(state.method_26204()) || !updated.method_28498(class_2741.field_12512)) {
            return;
        }
        var snowy = updated.method_11654(class_2741.field_12512);
        if (state.method_11654(class_2741.field_12512).booleanValue() != snowy) {
            // Only the snowy property is copied onto the old state, so other properties of the
            // block are left unchanged.
            level.method_8652(pos, state.method_11657(class_2741.field_12512, snowy), 3);
        }
    }

    // Runs a block placement, putting back as overlays the layers that
    // the placement replaced.
    public static class_1269 preserving(class_1747 item, class_1750 context, Supplier<class_1269> place) {
        var level = context.method_8045();
        // An open scope means this is a nested placement that the outer call already covers.
        if (Scope.get(Scope.REPLACED_LAYERS) != null
            || OverlayContext.current() != null
            || !OffgridSettings.of(level).allowsLayering()) {
            return place.get();
        }
        if (!cutsLayers(item.method_7711().method_9564())) {
            return place.get();
        }
        // Placement usually replaces at most a block or two, hence the small initial size.
        var replaced = new ArrayList<Replaced>(2);
        var result = Scope.with(Scope.REPLACED_LAYERS, replaced, place);
        // Layers are restored only when the placement reports success, so a failed placement
        // doesn't add overlays.
        if (result.method_23665()) {
            for (var layer : replaced) {
                restore(level, layer);
            }
        }
        return result;
    }

    public static void onReplaced(class_1937 level, class_2338 pos, class_2680 previous, class_2680 state) {
        var replaced = Scope.get(Scope.REPLACED_LAYERS);
        if (replaced != null
            && isLayer(previous)
            && isHost(state)) {
            replaced.add(new Replaced(level, pos.method_10062(), previous));
        }
    }

    // Adds a replaced layer back as an overlay on the server, or
    // predicts it on the client.
    private static void restore(class_1937 level, Replaced replaced) {
        // A layer recorded in another level during the placement is not restored here.
        if (replaced.level() != level) {
            return;
        }
        var pos = replaced.pos();
        var layer = replaced.layer();
        var host = Cells.realState(level, pos);
        // The layer is skipped when it no longer blocklogs with what was placed, or when the cell
        // already holds a layer.
        if (Blocklogging.of(layer, host) == null || layerIn(level, pos) != null) {
            return;
        }
        if (!Overlays.survives(level, pos, layer, class_243.field_1353, null, null)) {
            return;
        }
        if (level instanceof class_3218 serverLevel) {
            Overlays.add(serverLevel, pos, layer, class_243.field_1353, null);
            return;
        }
        // The client predicts only while the cell holds fewer than 8 overlays and nothing
        // obstructs the layer; the server adds it through Overlays.add.
        if (Cells.overlays(level, pos).size() >= 8) {
            return;
        }
        if (Overlays.obstructed(level, pos, layer, class_243.field_1353, null)) {
            return;
        }
        // The predicted overlay takes an id from Placement.clientId.
        var predicted = new Overlay(Placement.clientId(), layer, class_243.field_1353, null);
        Cells.update(level, pos, cell -> cell.with(predicted));
    }

    // Adds a snow layer on the host at or below top, or grows the
    // existing one, up to maxLayers.
    public static void snowfall(class_3218 level, class_1959 biome, class_2338 top, int maxLayers) {
        // Zero or negative maxLayers means no snow may settle.
        if (maxLayers <= 0 || !OffgridSettings.of(level).allowsLayering()) {
            return;
        }
        // The host is the top block, or the one below it when the top is air.
        var pos = top;
        var host = Cells.realState(level, pos);
        if (!isHost(host)) {
            if (!host.method_26215()) {
                return;
            }
            pos = top.method_10074();
            host = Cells.realState(level, pos);
            if (!isHost(host)) {
                return;
            }
        }
        var layer = class_2246.field_10477.method_9564();
        // Snow is skipped on a covered host, on a host it can't blocklog with, or on one whose
        // outline shelters the whole cell.
        if (Covers.isCovered(host)
            || Blocklogging.of(layer, host) == null
            || sheltered(host)) {
            return;
        }
        var target = pos;
        var existing = layerIn(level, target);
        if (existing != null) {
            var current = existing.getState();
            if (!current.method_27852(class_2246.field_10477)) {
                return;
            }
            var layers = current.method_11654(class_2488.field_11518);
            // The effective cap is the smaller of maxLayers and 8: with maxLayers 3 a 3-layer
            // overlay stops, with 12 growth continues to 8.
            var cap = Math.min(maxLayers, MAX_SNOW_LAYERS);
            if (layers >= cap
                || !OverlayContext.call(
                    level,
                    target,
                    existing,
                    () -> biome.method_8696(level, target)
                )) {
                return;
            }
            var next = current.method_11657(class_2488.field_11518, layers + 1);
            // The next layer count is written only if it still blocklogs with the host.
            if (Blocklogging.of(next, host) != null) {
                OverlayContext.run(level, target, existing, () -> level.method_8501(target, next));
            }
            return;
        }
        // A probe overlay with id -1 and an empty state lets the biome check run as if the cell
        // had an empty overlay.
        var probe = new Overlay(-1, class_2246.field_10124.method_9564(), class_243.field_1353, null);
        if (!OverlayContext.call(
            level,
            target,
            probe,
            () -> biome.method_8696(level, target)
        )) {
            return;
        }
        if (!Overlays.survives(level, target, layer, class_243.field_1353, null, null)) {
            return;
        }
        Overlays.add(level, target, layer, class_243.field_1353, null);
    }

    // Whether the host's outline, stretched into full-height columns,
    // covers the whole cell from above.
    private static boolean sheltered(class_2680 host) {
        // The outline is read at the origin of an empty getter, so only the host state's own shape
        // is used.
        var outline = host.method_26172(class_2682.field_12294, class_2338.field_10980, class_3726.method_16194());
        if (outline.method_1110()) {
            return false;
        }
        var columns = class_259.method_1073();
        for (var box : outline.method_1090()) {
            var minX = Math.max(0.0D, box.field_1323);
            var minZ = Math.max(0.0D, box.field_1321);
            var maxX = Math.min(1.0D, box.field_1320);
            var maxZ = Math.min(1.0D, box.field_1324);
            // Each box is clipped to the cell, and boxes with no area after clipping are dropped.
            if (minX >= maxX || minZ >= maxZ) {
                continue;
            }
            columns = class_259.method_1084(
                columns,
                class_259.method_1081(minX, 0.0D, minZ, maxX, 1.0D, maxZ)
            );
        }
        // Subtracting the columns from a full cube leaves nothing only when they cover the whole
        // cell: a bottom slab gives one full column and shelters, a thin post does not.
        return class_259.method_1072(class_259.method_1077(), columns, class_247.field_16886).method_1110();
    }

    /**
     * One layer removed during a placement: its level, its immutable position and the state it
     * had.
     */
    public record Replaced(class_1937 level, class_2338 pos, class_2680 layer) {
    }

    // An immutable list of outline boxes.
    public static final class HostOutline extends AbstractList<class_238> {
        private final List<class_238> boxes;

        public HostOutline(List<class_238> boxes) {
            // The boxes are copied into an unmodifiable list, and the AbstractList base offers
            // only get and size, so writes through this list fail.
            this.boxes = List.copyOf(boxes);
        }

        @Override
        public class_238 get(int index) {
            return this.boxes.get(index);
        }

        @Override
        public int size() {
            return this.boxes.size();
        }
    }
}
