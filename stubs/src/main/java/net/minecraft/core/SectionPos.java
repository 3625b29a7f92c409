// Stand-in for Minecraft's SectionPos: a 16x16x16 section's coordinates and the block/section conversions.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }

    public static int sectionToBlockCoord(int section, int offset) {
        return (section << 4) + offset;
    }

    public static long asLong(int x, int y, int z) {
        return ((x & 0x3FFFFFL) << 42) | ((z & 0x3FFFFFL) << 20) | (y & 0xFFFFFL);
    }

    /** The key of the section that holds a packed block position. */
    public static long blockToSection(long packedBlock) {
        return asLong(blockToSectionCoord(BlockPos.getX(packedBlock)), blockToSectionCoord(BlockPos.getY(packedBlock)),
                blockToSectionCoord(BlockPos.getZ(packedBlock)));
    }

    public static int x(long packed) { return (int) (packed >> 42); }
    public static int y(long packed) { return (int) (packed << 44 >> 44); }
    public static int z(long packed) { return (int) (packed << 22 >> 42); }

    public int x() { return getX(); }
    public int y() { return getY(); }
    public int z() { return getZ(); }

    public int minBlockX() { return sectionToBlockCoord(getX()); }
    public int minBlockY() { return sectionToBlockCoord(getY()); }
    public int minBlockZ() { return sectionToBlockCoord(getZ()); }

    public BlockPos origin() {
        return new BlockPos(sectionToBlockCoord(getX()), sectionToBlockCoord(getY()), sectionToBlockCoord(getZ()));
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }
}
