// Stand-in for Minecraft's LightEngine: spreads a layer's light from its sources, one level less per block, through
// blocks that let light through. A change relights the blocks within reach of it.
package net.minecraft.world.level.lighting;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LightChunk;
import net.minecraft.world.level.chunk.LightChunkGetter;

public abstract class LightEngine<M, S extends LayerLightSectionStorage<M>> implements LayerLightEventListener {
    public static final int MAX_LEVEL = 15;
    protected final LightChunkGetter chunkSource;
    protected final S storage;
    private final Set<BlockPos> pending = new LinkedHashSet<>();

    protected LightEngine(LightChunkGetter chunkSource, S storage) {
        this.chunkSource = chunkSource;
        this.storage = storage;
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
        // Pending changes run before the read, so a read always sees them; the game's engine
        // returns the stored light without running updates.
        if (hasLightWork()) runLightUpdates();
        return this.storage.getStoredLevel(pos.asLong());
    }

    /** The light a block gives off itself. */
    protected abstract int getEmission(long packedPos, BlockState state);

    /** The chunk's blocks that give off light. */
    protected void findSources(LightChunk chunk, BiConsumer<BlockPos, BlockState> output) {
        chunk.findBlockLightSources(output);
    }

    /** Relights, for each change, every block within 15 of it, from the sources within 30 of it. */
    @Override
    public int runLightUpdates() {
        int count = this.pending.size();
        Set<BlockPos> changes = new LinkedHashSet<>(this.pending);
        this.pending.clear();
        for (BlockPos change : changes) relight(change);
        return count;
    }

    private void relight(BlockPos center) {
        BlockGetter level = this.chunkSource.getLevel();
        Map<BlockPos, Integer> lit = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        int reach = 2 * MAX_LEVEL;
        for (int cx = SectionPos.blockToSectionCoord(center.getX() - reach); cx <= SectionPos.blockToSectionCoord(center.getX() + reach); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(center.getZ() - reach); cz <= SectionPos.blockToSectionCoord(center.getZ() + reach); cz++) {
                LightChunk chunk = this.chunkSource.getChunkForLighting(cx, cz);
                if (chunk == null) continue;
                findSources(chunk, (pos, state) -> {
                    if (pos.distManhattan(center) > reach + MAX_LEVEL) return;
                    int emission = getEmission(pos.asLong(), state);
                    if (emission > lit.getOrDefault(pos, 0)) {
                        lit.put(pos.immutable(), emission);
                        queue.add(pos.immutable());
                    }
                });
            }
        }
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            int light = lit.get(pos);
            if (light <= 1) continue;
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (Math.abs(next.getX() - center.getX()) > reach || Math.abs(next.getY() - center.getY()) > reach
                        || Math.abs(next.getZ() - center.getZ()) > reach) continue;
                BlockState state = level.getBlockState(next);
                int spread = light - Math.max(1, state.getLightBlock(level, next));
                if (spread > lit.getOrDefault(next, 0)) {
                    lit.put(next, spread);
                    queue.add(next);
                }
            }
        }
        // Every stored level in the 31-block cube around the change is overwritten, zeros
        // included, rather than raised and lowered step by step as in the game.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-MAX_LEVEL, -MAX_LEVEL, -MAX_LEVEL), center.offset(MAX_LEVEL, MAX_LEVEL, MAX_LEVEL))) {
            if (!level.isOutsideBuildHeight(pos)) this.storage.setStoredLevel(pos.asLong(), lit.getOrDefault(pos, 0));
        }
    }
}
