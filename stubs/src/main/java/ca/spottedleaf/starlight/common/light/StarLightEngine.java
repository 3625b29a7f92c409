// Stand-in for Starlight's StarLightEngine (kept by ScalableLux): a light layer's levels, and the queues that spread
// light out from where it rose and take it back from where it fell, one level less per block.
package ca.spottedleaf.starlight.common.light;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LightChunkGetter;

public abstract class StarLightEngine {
    private final Long2ByteOpenHashMap levels = new Long2ByteOpenHashMap();
    /** Positions packed with the level they spread, or took back. */
    protected final ArrayDeque<long[]> increaseQueue = new ArrayDeque<>();
    protected final ArrayDeque<long[]> decreaseQueue = new ArrayDeque<>();

    protected final int getLightLevel(int x, int y, int z) {
        return this.levels.get(BlockPos.asLong(x, y, z));
    }

    protected final void setLightLevel(int x, int y, int z, int level) {
        this.levels.put(BlockPos.asLong(x, y, z), (byte) level);
    }

    /** Raises each queued position's neighbours to its level less what they block, and on from them. */
    protected final void performLightIncrease(LightChunkGetter lightAccess) {
        BlockGetter world = lightAccess.getLevel();
        while (!this.increaseQueue.isEmpty()) {
            long[] entry = this.increaseQueue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos off = BlockPos.of(entry[0]).relative(direction);
                if (world.isOutsideBuildHeight(off)) continue;
                int target = (int) entry[1] - Math.max(1, world.getBlockState(off).getLightBlock(world, off));
                if (target <= getLightLevel(off.getX(), off.getY(), off.getZ())) continue;
                setLightLevel(off.getX(), off.getY(), off.getZ(), target);
                this.increaseQueue.add(new long[] {off.asLong(), target});
            }
        }
    }

    /**
     * Takes back the light each queued position gave: dimmer neighbours fall to their own emission and are taken back
     * from in turn; brighter ones, lit from elsewhere, spread again.
     */
    protected final void performLightDecrease(LightChunkGetter lightAccess) {
        BlockGetter world = lightAccess.getLevel();
        while (!this.decreaseQueue.isEmpty()) {
            long[] entry = this.decreaseQueue.poll();
            BlockPos pos = BlockPos.of(entry[0]);
            for (Direction direction : Direction.values()) {
                int offX = pos.getX() + direction.getStepX();
                int offY = pos.getY() + direction.getStepY();
                int offZ = pos.getZ() + direction.getStepZ();
                int current = getLightLevel(offX, offY, offZ);
                if (current == 0) continue;
                if (current >= entry[1]) {
                    this.increaseQueue.add(new long[] {BlockPos.asLong(offX, offY, offZ), current});
                    continue;
                }
                BlockState state = world.getBlockState(new BlockPos(offX, offY, offZ));
                int emission = state.getLightEmission();
                setLightLevel(offX, offY, offZ, emission);
                if (emission > 0) this.increaseQueue.add(new long[] {BlockPos.asLong(offX, offY, offZ), emission});
                this.decreaseQueue.add(new long[] {BlockPos.asLong(offX, offY, offZ), current});
            }
        }
        performLightIncrease(lightAccess);
    }
}
