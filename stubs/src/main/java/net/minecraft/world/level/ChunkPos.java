// Stand-in for Minecraft's ChunkPos: a chunk column's coordinates, packed into a long as x low and z high.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public ChunkPos(long packed) {
        this(getX(packed), getZ(packed));
    }

    public static long asLong(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    public static long asLong(BlockPos pos) {
        return asLong(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public static int getX(long packed) { return (int) packed; }
    public static int getZ(long packed) { return (int) (packed >>> 32); }

    public long toLong() {
        return asLong(this.x, this.z);
    }

    public int getMinBlockX() { return this.x << 4; }
    public int getMinBlockZ() { return this.z << 4; }
    public BlockPos getWorldPosition() { return new BlockPos(getMinBlockX(), 0, getMinBlockZ()); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.x == this.x && c.z == this.z;
    }

    @Override
    public int hashCode() {
        // Hashes as x XOR z via the packed key, so (1,1) and (2,2) both give 0; Minecraft mixes
        // the coordinates with its own formula.
        return Long.hashCode(toLong());
    }

    @Override
    public String toString() {
        return "[" + this.x + ", " + this.z + "]";
    }
}
