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

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.shapes.CollisionContext;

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

    public static boolean isLayer(BlockState state) {
        return state.is(OffgridTags.LAYERS);
    }

    // Whether a layer can rest on this block.
    public static boolean isHost(BlockState host) {
        // A host must be a real, solid, non-layer block: empty, replaceable, fluid-type blocks and
        // one excluded block are all rejected, so layers never stack on layers.
        return !host.isAir()
            && !isLayer(host)
            && !host.canBeReplaced()
            && !(host.getBlock() instanceof LiquidBlock)
            && !host.is(Blocks.MOVING_PISTON);
    }

    // Whether a layer gives way to the block item being placed into it.
    public static boolean yields(BlockState layer, BlockPlaceContext context) {
        // Inside an overlay context, or for an item that doesn't place a block, the layer never
        // gives way.
        if (!isLayer(layer)
            || OverlayContext.current() != null
            || !(context.getItemInHand().getItem() instanceof BlockItem item)) {
            return false;
        }
        return OffgridSettings.of(context.getLevel()).allowsLayering()
            && cutsThrough(layer, item.getBlock().defaultBlockState());
    }

    private static boolean cutsThrough(BlockState layer, BlockState placing) {
        // The placed block must cut layers, be able to host one itself, and let this layer
        // blocklog with it, so the layer can move into its cell.
        return cutsLayers(placing)
            && isHost(placing)
            && Blocklogging.of(layer, placing) != null;
    }

    // A block that can't be offset and has a collision shape replaces
    // the layer it is placed into.
    private static boolean cutsLayers(BlockState placing) {
        // The collision shape is tested at the origin of an empty getter with an empty context, so
        // only the state's own shape counts and not the world around it.
        return !isLayer(placing)
            && !Overlays.canOffset(placing)
            && !placing.getCollisionShape(
                EmptyBlockGetter.INSTANCE,
                BlockPos.ZERO,
                CollisionContext.empty()
            ).isEmpty();
    }

    // The blocklogged, non-offset layer in a cell, if any.
    @Nullable
    public static Overlay layerIn(Level level, BlockPos pos) {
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
    public static BlockState forShape(
        BlockState asking,
        BlockGetter getter,
        BlockPos pos,
        BlockPos neighbour,
        BlockState neighbourState
    ) {
        // Only a block with the snowy property looking at the position directly above it is
        // redirected; every other lookup gets the real neighbour.
        if (!asking.hasProperty(BlockStateProperties.SNOWY)
            || !neighbour.equals(pos.above())) {
            return neighbourState;
        }
        var layer = layerAt(getter, neighbour);
        return layer != null
            ? layer
            : neighbourState;
    }

    @Nullable
    private static BlockState layerAt(BlockGetter getter, BlockPos pos) {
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
    public static void queueUnderside(ServerLevel level, BlockPos host) {
        var index = OffgridIndex.of(level);
        if (index != null) {
            // The position is stored as a packed long in the index's task list.
            index.getTasks().getUndersides().add(host.below().asLong());
        }
    }

    // Brings the snowy property of the block at pos up to date with
    // its neighbours.
    public static void settleUnderside(ServerLevel level, BlockPos pos) {
        var state = level.getBlockState(pos);
        if (!state.hasProperty(BlockStateProperties.SNOWY)) {
            return;
        }
        // The state is recomputed from its neighbours and is used only if it is still the same
        // block with a snowy property.
        var updated = Block.updateFromNeighbourShapes(state, level, pos);
        if (!updated.is(state.getBlock()) || !updated.hasProperty(BlockStateProperties.SNOWY)) {
            return;
        }
        var snowy = updated.getValue(BlockStateProperties.SNOWY);
        if (state.getValue(BlockStateProperties.SNOWY).booleanValue() != snowy) {
            // Only the snowy property is copied onto the old state, so other properties of the
            // block are left unchanged.
            level.setBlock(pos, state.setValue(BlockStateProperties.SNOWY, snowy), Block.UPDATE_ALL);
        }
    }

    // Runs a block placement, putting back as overlays the layers that
    // the placement replaced.
    public static InteractionResult preserving(BlockItem item, BlockPlaceContext context, Supplier<InteractionResult> place) {
        var level = context.getLevel();
        // An open scope means this is a nested placement that the outer call already covers.
        if (Scope.get(Scope.REPLACED_LAYERS) != null
            || OverlayContext.current() != null
            || !OffgridSettings.of(level).allowsLayering()) {
            return place.get();
        }
        if (!cutsLayers(item.getBlock().defaultBlockState())) {
            return place.get();
        }
        // Placement usually replaces at most a block or two, hence the small initial size.
        var replaced = new ArrayList<Replaced>(2);
        var result = Scope.with(Scope.REPLACED_LAYERS, replaced, place);
        // Layers are restored only when the placement reports success, so a failed placement
        // doesn't add overlays.
        if (result.consumesAction()) {
            for (var layer : replaced) {
                restore(level, layer);
            }
        }
        return result;
    }

    public static void onReplaced(Level level, BlockPos pos, BlockState previous, BlockState state) {
        var replaced = Scope.get(Scope.REPLACED_LAYERS);
        if (replaced != null
            && isLayer(previous)
            && isHost(state)) {
            replaced.add(new Replaced(level, pos.immutable(), previous));
        }
    }

    // Adds a replaced layer back as an overlay on the server, or
    // predicts it on the client.
    private static void restore(Level level, Replaced replaced) {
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
        if (!Overlays.survives(level, pos, layer, Vec3.ZERO, null, null)) {
            return;
        }
        if (level instanceof ServerLevel serverLevel) {
            Overlays.add(serverLevel, pos, layer, Vec3.ZERO, null);
            return;
        }
        // The client predicts only while the cell holds fewer than 8 overlays and nothing
        // obstructs the layer; the server adds it through Overlays.add.
        if (Cells.overlays(level, pos).size() >= Overlays.MAX_PER_CELL) {
            return;
        }
        if (Overlays.obstructed(level, pos, layer, Vec3.ZERO, null)) {
            return;
        }
        // The predicted overlay takes an id from Placement.clientId.
        var predicted = new Overlay(Placement.clientId(), layer, Vec3.ZERO, null);
        Cells.update(level, pos, cell -> cell.with(predicted));
    }

    // Adds a snow layer on the host at or below top, or grows the
    // existing one, up to maxLayers.
    public static void snowfall(ServerLevel level, Biome biome, BlockPos top, int maxLayers) {
        // Zero or negative maxLayers means no snow may settle.
        if (maxLayers <= 0 || !OffgridSettings.of(level).allowsLayering()) {
            return;
        }
        // The host is the top block, or the one below it when the top is air.
        var pos = top;
        var host = Cells.realState(level, pos);
        if (!isHost(host)) {
            if (!host.isAir()) {
                return;
            }
            pos = top.below();
            host = Cells.realState(level, pos);
            if (!isHost(host)) {
                return;
            }
        }
        var layer = Blocks.SNOW.defaultBlockState();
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
            if (!current.is(Blocks.SNOW)) {
                return;
            }
            var layers = current.getValue(SnowLayerBlock.LAYERS);
            // The effective cap is the smaller of maxLayers and 8: with maxLayers 3 a 3-layer
            // overlay stops, with 12 growth continues to 8.
            var cap = Math.min(maxLayers, MAX_SNOW_LAYERS);
            if (layers >= cap
                || !OverlayContext.call(
                    level,
                    target,
                    existing,
                    () -> biome.shouldSnow(level, target)
                )) {
                return;
            }
            var next = current.setValue(SnowLayerBlock.LAYERS, layers + 1);
            // The next layer count is written only if it still blocklogs with the host.
            if (Blocklogging.of(next, host) != null) {
                OverlayContext.run(level, target, existing, () -> level.setBlockAndUpdate(target, next));
            }
            return;
        }
        // A probe overlay with id -1 and an empty state lets the biome check run as if the cell
        // had an empty overlay.
        var probe = new Overlay(-1, Blocks.AIR.defaultBlockState(), Vec3.ZERO, null);
        if (!OverlayContext.call(
            level,
            target,
            probe,
            () -> biome.shouldSnow(level, target)
        )) {
            return;
        }
        if (!Overlays.survives(level, target, layer, Vec3.ZERO, null, null)) {
            return;
        }
        Overlays.add(level, target, layer, Vec3.ZERO, null);
    }

    // Whether the host's outline, stretched into full-height columns,
    // covers the whole cell from above.
    private static boolean sheltered(BlockState host) {
        // The outline is read at the origin of an empty getter, so only the host state's own shape
        // is used.
        var outline = host.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, CollisionContext.empty());
        if (outline.isEmpty()) {
            return false;
        }
        var columns = Shapes.empty();
        for (var box : outline.toAabbs()) {
            var minX = Math.max(0.0D, box.minX);
            var minZ = Math.max(0.0D, box.minZ);
            var maxX = Math.min(1.0D, box.maxX);
            var maxZ = Math.min(1.0D, box.maxZ);
            // Each box is clipped to the cell, and boxes with no area after clipping are dropped.
            if (minX >= maxX || minZ >= maxZ) {
                continue;
            }
            columns = Shapes.or(
                columns,
                Shapes.box(minX, 0.0D, minZ, maxX, 1.0D, maxZ)
            );
        }
        // Subtracting the columns from a full cube leaves nothing only when they cover the whole
        // cell: a bottom slab gives one full column and shelters, a thin post does not.
        return Shapes.join(Shapes.block(), columns, BooleanOp.ONLY_FIRST).isEmpty();
    }

    /**
     * One layer removed during a placement: its level, its immutable position and the state it
     * had.
     */
    public record Replaced(Level level, BlockPos pos, BlockState layer) {
    }

    // An immutable list of outline boxes.
    public static final class HostOutline extends AbstractList<AABB> {
        private final List<AABB> boxes;

        public HostOutline(List<AABB> boxes) {
            // The boxes are copied into an unmodifiable list, and the AbstractList base offers
            // only get and size, so writes through this list fail.
            this.boxes = List.copyOf(boxes);
        }

        @Override
        public AABB get(int index) {
            return this.boxes.get(index);
        }

        @Override
        public int size() {
            return this.boxes.size();
        }
    }
}
