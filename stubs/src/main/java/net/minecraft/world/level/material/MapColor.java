// Stand-in for Minecraft's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor WOOL = new MapColor(3, 0xC7C7C7);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public final int id;
    public final int col;

    /**
     * Only seven colours exist, and none can be looked up by id.
     */
    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
