// Stand-in for Minecraft's SoundEvents: the sounds the stand-in blocks and the mod play.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final SoundEvent STONE_STEP = register("block.stone.step");
    public static final SoundEvent STONE_PLACE = register("block.stone.place");
    public static final SoundEvent STONE_HIT = register("block.stone.hit");
    public static final SoundEvent STONE_FALL = register("block.stone.fall");
    public static final SoundEvent WOOD_BREAK = register("block.wood.break");
    public static final SoundEvent WOOD_STEP = register("block.wood.step");
    public static final SoundEvent WOOD_PLACE = register("block.wood.place");
    public static final SoundEvent WOOD_HIT = register("block.wood.hit");
    public static final SoundEvent WOOD_FALL = register("block.wood.fall");
    public static final SoundEvent WOOL_BREAK = register("block.wool.break");
    public static final SoundEvent WOOL_STEP = register("block.wool.step");
    public static final SoundEvent WOOL_PLACE = register("block.wool.place");
    public static final SoundEvent WOOL_HIT = register("block.wool.hit");
    public static final SoundEvent WOOL_FALL = register("block.wool.fall");
    public static final SoundEvent SNOW_BREAK = register("block.snow.break");
    public static final SoundEvent SNOW_STEP = register("block.snow.step");
    public static final SoundEvent SNOW_PLACE = register("block.snow.place");
    public static final SoundEvent SNOW_HIT = register("block.snow.hit");
    public static final SoundEvent SNOW_FALL = register("block.snow.fall");
    public static final SoundEvent METAL_BREAK = register("block.metal.break");
    public static final SoundEvent METAL_STEP = register("block.metal.step");
    public static final SoundEvent METAL_PLACE = register("block.metal.place");
    public static final SoundEvent METAL_HIT = register("block.metal.hit");
    public static final SoundEvent METAL_FALL = register("block.metal.fall");
    public static final SoundEvent LANTERN_BREAK = register("block.lantern.break");
    public static final SoundEvent LANTERN_STEP = register("block.lantern.step");
    public static final SoundEvent LANTERN_PLACE = register("block.lantern.place");
    public static final SoundEvent LANTERN_HIT = register("block.lantern.hit");
    public static final SoundEvent LANTERN_FALL = register("block.lantern.fall");
    public static final SoundEvent LEVER_CLICK = register("block.lever.click");
    public static final SoundEvent HONEYCOMB_WAX_ON = register("item.honeycomb.wax_on");
    public static final SoundEvent AXE_SCRAPE = register("item.axe.scrape");
    public static final SoundEvent AXE_WAX_OFF = register("item.axe.wax_off");
    public static final SoundEvent PAINTING_PLACE = register("entity.painting.place");
    public static final SoundEvent ITEM_FRAME_PLACE = register("entity.item_frame.place");

    private SoundEvents() {
    }

    /**
     * Only creates the event; the game's SoundEvents also registers each one in the sound event
     * registry, which this stub skips.
     */
    private static SoundEvent register(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
