/*
 * Keeps a registry of Cover strategies that recognise covered real states and report their raw
 * state and snow layers. queue adds a position to the index's uncover tasks when its real state is
 * covered. uncover later writes the raw state and tries to keep up to eight snow layers as a
 * SNOW overlay, either adding one or growing an existing one, and drops any layers it
 * cannot keep through dropResources.
 */
package dev.zalvenex.offgrid.world;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;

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
    private static Cover of(BlockState state) {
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

    public static boolean isCovered(BlockState state) {
        return of(state) != null;
    }

    public static BlockState raw(BlockGetter getter, BlockPos pos, BlockState state) {
        // Falls back to the given state when no cover matches or the cover's raw state is null or
        // isAir.
        var cover = of(state);
        if (cover == null) {
            return state;
        }
        var raw = cover.raw(getter, pos, state);
        return raw == null || raw.isAir() ? state : raw;
    }

    public static int snow(BlockGetter getter, BlockPos pos, BlockState state) {
        var cover = of(state);
        return cover == null ? 0 : cover.layers(getter, pos, state);
    }

    public static void queue(Level level, BlockPos pos) {
        // Only ServerLevel levels queue anything, and only when the real state is covered.
        if (!(level instanceof ServerLevel) || COVERS.isEmpty() || !isCovered(Cells.realState(level, pos))) {
            return;
        }

        var index = OffgridIndex.of(level);
        if (index != null) {
            index.getTasks().getUncovers().add(pos.asLong());
        }
    }

    public static void uncover(ServerLevel level, BlockPos pos) {
        // Needs a covered real state and a non-empty cell, and rejects a raw state that is itself
        // covered.
        var covered = Cells.realState(level, pos);
        var cover = of(covered);
        var cell = Cells.get(level, pos);
        if (cover == null || cell == null || cell.isEmpty()) {
            return;
        }

        var raw = cover.raw(level, pos, covered);
        if (raw == null || raw.isAir() || isCovered(raw)) {
            return;
        }

        // Clamped to MAX_SNOW_LAYERS, so a cover reporting 10 layers keeps at most 8.
        var layers = Math.min(cover.layers(level, pos, covered), MAX_SNOW_LAYERS);
        level.setBlock(pos, raw, Block.UPDATE_ALL);
        if (layers > 0) {
            keepSnow(level, pos, raw, layers);
        }
    }

    private static void keepSnow(ServerLevel level, BlockPos pos, BlockState host, int layers) {
        // Without a layer overlay it tries counts from layers downward until one fits and is
        // added. An existing SNOW layer is instead grown toward current plus layers, capped
        // at 8. For example, with current 5 and 6 requested, it tries 8, which adds 3, then 7 and
        // 6.
        var snowLayer = Layers.layerIn(level, pos);
        int kept = 0;
        if (snowLayer == null) {
            for (int requested = layers; requested > 0 && kept == 0; requested--) {
                var snow = Blocks.SNOW.defaultBlockState()
                        .setValue(SnowLayerBlock.LAYERS, requested);
                if (Blocklogging.of(snow, host) != null
                        && Overlays.survives(level, pos, snow, Vec3.ZERO, null, null)
                        && Overlays.add(level, pos, snow, Vec3.ZERO, null) != null) {
                    kept = requested;
                }
            }
        } else if (snowLayer.getState().is(Blocks.SNOW)) {
            int current = snowLayer.getState().getValue(SnowLayerBlock.LAYERS);
            for (int requested = Math.min(current + layers, MAX_SNOW_LAYERS); requested > current && kept == 0; requested--) {
                var grown = snowLayer.getState().setValue(SnowLayerBlock.LAYERS, requested);
                int added = requested - current;
                if (Blocklogging.of(grown, host) != null
                        && OverlayContext.call(level, pos, snowLayer,
                        () -> level.setBlock(pos, grown, Block.UPDATE_ALL))) {
                    kept = added;
                }
            }
        }

        // Whatever was not kept is dropped: with 6 requested and 3 kept, a SNOW state with
        // 3 layers goes to dropResources.
        if (kept < layers) {
            Block.dropResources(Blocks.SNOW.defaultBlockState()
                    .setValue(SnowLayerBlock.LAYERS, layers - kept), level, pos);
        }
    }

    /**
     * A null from raw is treated by callers as having no raw form.
     */
    public interface Cover {
        boolean covers(BlockState state);

        @Nullable
        BlockState raw(BlockGetter getter, BlockPos pos, BlockState state);

        int layers(BlockGetter getter, BlockPos pos, BlockState state);
    }
}
