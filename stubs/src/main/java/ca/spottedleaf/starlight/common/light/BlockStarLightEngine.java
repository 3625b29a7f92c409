// Stand-in for Starlight's BlockStarLightEngine (kept by ScalableLux): block light, lit per chunk from the chunk's light
// sources when first asked for, and relit at each changed block. On NeoForge it asks a block's emission at its position.
package ca.spottedleaf.starlight.common.light;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.lighting.LayerLightEventListener;

import standin.launch.Patched;

public final class BlockStarLightEngine extends StarLightEngine implements LayerLightEventListener {
    private final LightChunkGetter lightAccess;
    private final LongSet litChunks = new LongOpenHashSet();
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

    /** Lights a chunk from its sources. */
    protected void lightChunk(LightChunkGetter lightAccess, ChunkAccess chunk) {
        BlockGetter world = lightAccess.getLevel();
        for (BlockPos pos : getSources(lightAccess, chunk)) {
            BlockState state = world.getBlockState(pos);
            int emission = Patched.neoForge ? state.getLightEmission(world, pos) : state.getLightEmission();
            if (emission <= getLightLevel(pos.getX(), pos.getY(), pos.getZ())) continue;
            setLightLevel(pos.getX(), pos.getY(), pos.getZ(), emission);
            this.increaseQueue.add(new long[] {pos.asLong(), emission});
        }
        performLightIncrease(lightAccess);
    }

    /** The light a block should have: its own emission, or its brightest neighbour's less what it blocks. */
    protected int calculateLightValue(LightChunkGetter lightAccess, int x, int y, int z) {
        BlockGetter world = lightAccess.getLevel();
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = world.getBlockState(pos);
        int level = Patched.neoForge ? state.getLightEmission(world, pos) : state.getLightEmission();
        int opacity = Math.max(1, state.getLightBlock(world, pos));
        for (Direction direction : Direction.values()) {
            level = Math.max(level, getLightLevel(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ()) - opacity);
        }
        return level;
    }

    /** Relights a changed block: spreads what it gained, or takes back what it lost from its old level. */
    protected void checkBlock(LightChunkGetter lightAccess, int x, int y, int z) {
        int current = getLightLevel(x, y, z);
        int calculated = calculateLightValue(lightAccess, x, y, z);
        if (calculated > current) {
            setLightLevel(x, y, z, calculated);
            this.increaseQueue.add(new long[] {BlockPos.asLong(x, y, z), calculated});
            performLightIncrease(lightAccess);
        } else if (calculated < current) {
            BlockGetter world = lightAccess.getLevel();
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = world.getBlockState(pos);
            int emission = Patched.neoForge ? state.getLightEmission(world, pos) : state.getLightEmission();
            setLightLevel(x, y, z, emission);
            if (emission > 0) this.increaseQueue.add(new long[] {pos.asLong(), emission});
            this.decreaseQueue.add(new long[] {pos.asLong(), current});
            performLightDecrease(lightAccess);
        }
    }

    /** Lights the loaded chunks around a position that have not been lit yet. */
    private void lightAround(BlockPos pos) {
        for (int cx = (pos.getX() >> 4) - 1; cx <= (pos.getX() >> 4) + 1; cx++) {
            for (int cz = (pos.getZ() >> 4) - 1; cz <= (pos.getZ() >> 4) + 1; cz++) {
                if (this.lightAccess.getChunkForLighting(cx, cz) instanceof ChunkAccess chunk && this.litChunks.add(ChunkPos.asLong(cx, cz))) {
                    lightChunk(this.lightAccess, chunk);
                }
            }
        }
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
    public int runLightUpdates() {
        List<BlockPos> changes = List.copyOf(this.pending);
        this.pending.clear();
        for (BlockPos change : changes) {
            lightAround(change);
            checkBlock(this.lightAccess, change.getX(), change.getY(), change.getZ());
        }
        return changes.size();
    }

    @Override
    public int getLightValue(BlockPos pos) {
        if (hasLightWork()) runLightUpdates();
        lightAround(pos);
        return getLightLevel(pos.getX(), pos.getY(), pos.getZ());
    }
}
