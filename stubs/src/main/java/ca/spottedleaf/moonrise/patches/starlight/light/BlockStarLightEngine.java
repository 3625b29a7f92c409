// Stand-in for Moonrise's BlockStarLightEngine: the block light engine Moonrise puts in the game's place. It gathers
// each chunk's light sources, asks the loader hooks for their emission and spreads it, one level less per block.
package ca.spottedleaf.moonrise.patches.starlight.light;

import ca.spottedleaf.moonrise.common.PlatformHooks;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.lighting.LayerLightEventListener;

public final class BlockStarLightEngine implements LayerLightEventListener {
    private static final int MAX = 15;
    private final LightChunkGetter lightAccess;
    private final Long2ByteOpenHashMap light = new Long2ByteOpenHashMap();
    private final Set<BlockPos> pending = new LinkedHashSet<>();

    public BlockStarLightEngine(LightChunkGetter lightAccess) {
        this.lightAccess = lightAccess;
    }

    /** The positions of the chunk's blocks that give off light. */
    protected List<BlockPos> getSources(LightChunkGetter lightAccess, ChunkAccess chunk) {
        List<BlockPos> sources = new ArrayList<>();
        chunk.forEachBlock((pos, state) -> {
            if (state.getLightEmission() > 0) sources.add(pos.immutable());
        });
        return sources;
    }

    @Override
    public void checkBlock(BlockPos pos) {
        this.pending.add(pos.immutable());
    }

    @Override
    public boolean hasLightWork() {
        return !this.pending.isEmpty();
    }

    @Override
    public int getLightValue(BlockPos pos) {
        if (hasLightWork()) runLightUpdates();
        return this.light.get(pos.asLong());
    }

    @Override
    public int runLightUpdates() {
        List<BlockPos> changes = List.copyOf(this.pending);
        this.pending.clear();
        for (BlockPos change : changes) relight(change);
        return changes.size();
    }

    /** Relights every block within 15 of the change from the sources of the chunks around it. */
    private void relight(BlockPos center) {
        BlockGetter level = this.lightAccess.getLevel();
        PlatformHooks hooks = PlatformHooks.get();
        Map<BlockPos, Integer> lit = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        int reach = 2 * MAX;
        for (int cx = SectionPos.blockToSectionCoord(center.getX() - reach); cx <= SectionPos.blockToSectionCoord(center.getX() + reach); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(center.getZ() - reach); cz <= SectionPos.blockToSectionCoord(center.getZ() + reach); cz++) {
                if (!(this.lightAccess.getChunkForLighting(cx, cz) instanceof ChunkAccess chunk)) continue;
                for (BlockPos source : getSources(this.lightAccess, chunk)) {
                    int emission = hooks.getLightEmission(level.getBlockState(source), level, source);
                    if (source.distManhattan(center) <= reach + MAX && emission > lit.getOrDefault(source, 0)) {
                        lit.put(source, emission);
                        queue.add(source);
                    }
                }
            }
        }
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            int value = lit.get(pos);
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (next.distManhattan(center) > reach + MAX) continue;
                int spread = value - Math.max(1, level.getBlockState(next).getLightBlock(level, next));
                if (spread > lit.getOrDefault(next, 0)) {
                    lit.put(next, spread);
                    queue.add(next);
                }
            }
        }
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-MAX, -MAX, -MAX), center.offset(MAX, MAX, MAX))) {
            if (!level.isOutsideBuildHeight(pos)) this.light.put(pos.asLong(), (byte) (int) lit.getOrDefault(pos, 0));
        }
    }
}
