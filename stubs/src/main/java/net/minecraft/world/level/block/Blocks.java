// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its jobs use, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block VOID_AIR = register("void_air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block CAVE_AIR = register("cave_air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    /**
     * Minecraft's dirt sounds as gravel, not wood.
     */
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.WOOD)));
    /**
     * A plain block in this stub: it never falls, and noOcclusion lets faces beside it render,
     * unlike Minecraft's sand.
     */
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    /**
     * No axis property here; Minecraft's log is a pillar block whose states record the axis it
     * lies along.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).noOcclusion()));
    /**
     * A plain block: Minecraft's ice is slippery and melts under bright block light, and this one
     * does neither.
     */
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5F)));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    /**
     * Minecraft's snow block has strength 0.2 and occludes; this one is 0.5 and noOcclusion.
     */
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.5F).noOcclusion()));
    /**
     * From here to the sea pickle these are plain full cubes, without the states, shapes and
     * behaviour of Minecraft's cake, eggs and pickles.
     */
    public static final Block CAKE = register("cake", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block DRAGON_EGG = register("dragon_egg", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block SNIFFER_EGG = register("sniffer_egg", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block TURTLE_EGG = register("turtle_egg", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block SEA_PICKLE = register("sea_pickle", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block COMPARATOR = register("comparator", new ComparatorBlock(Properties.of().instabreak().pushReaction(PushReaction.DESTROY)));
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY)));
    public static final Block MOVING_PISTON = register("moving_piston", new MovingPistonBlock(Properties.of().strength(-1.0F).dynamicShape().noLootTable().noOcclusion().pushReaction(PushReaction.BLOCK)));
    public static final Block PISTON = register("piston", new PistonBaseBlock(false, Properties.of().strength(1.5F).pushReaction(PushReaction.BLOCK)));
    public static final Block STICKY_PISTON = register("sticky_piston", new PistonBaseBlock(true, Properties.of().strength(1.5F).pushReaction(PushReaction.BLOCK)));
    public static final Block PISTON_HEAD = register("piston_head", new PistonHeadBlock(Properties.of().strength(1.5F).noLootTable().pushReaction(PushReaction.BLOCK)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50.0F, 1200.0F)));
    /**
     * Plain cubes here: Minecraft's slime block is slippery and bounces, and its honey block slows
     * movement and damps jumps.
     */
    public static final Block SLIME_BLOCK = register("slime_block", new Block(Properties.of().noOcclusion()));
    public static final Block HONEY_BLOCK = register("honey_block", new Block(Properties.of().noOcclusion()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().strength(5.0F, 6.0F)));
    /**
     * From the end rod to the player head these are plain colliding full cubes. Minecraft gives
     * each its own shape and states, and its end rod emits light 14.
     */
    public static final Block END_ROD = register("end_rod", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block IRON_BARS = register("iron_bars", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block PLAYER_HEAD = register("player_head", new Block(Properties.of().strength(0.5F).noOcclusion()));
    /**
     * Minecraft's grass block spreads onto nearby dirt and turns to dirt under cover; this plain
     * Block has no such code of its own.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F).randomTicks()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F).noLootTable().forceSolidOff()));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().replaceable().noCollission().instabreak().forceSolidOff()));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().replaceable().forceSolidOff().randomTicks().strength(0.1F).sound(SoundType.SNOW)));
    public static final Block STONE_SLAB = register("stone_slab", new SlabBlock(Properties.of().strength(2.0F, 6.0F)));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", new SlabBlock(Properties.of().strength(2.0F, 6.0F)));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new SlabBlock(Properties.of().strength(2.0F, 6.0F)));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(OAK_PLANKS.defaultBlockState(), Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new WallBlock(Properties.of().strength(2.0F, 6.0F).forceSolidOff()));
    public static final Block TORCH = register("torch", new TorchBlock(Properties.of().noCollission().instabreak().sound(SoundType.WOOD).lightLevel(state -> 14)));
    public static final Block SOUL_TORCH = register("soul_torch", new TorchBlock(Properties.of().noCollission().instabreak().sound(SoundType.WOOD).lightLevel(state -> 10)));
    /**
     * Always light 7 here; Minecraft's redstone torches and wall torches give 7 only while lit.
     */
    public static final Block REDSTONE_TORCH = register("redstone_torch", new TorchBlock(Properties.of().noCollission().instabreak().sound(SoundType.WOOD).lightLevel(state -> 7)));
    public static final Block WALL_TORCH = register("wall_torch", new WallTorchBlock(Properties.of().noCollission().instabreak().sound(SoundType.WOOD).lightLevel(state -> 14)));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new WallTorchBlock(Properties.of().noCollission().instabreak().sound(SoundType.WOOD).lightLevel(state -> 10)));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new WallTorchBlock(Properties.of().noCollission().instabreak().sound(SoundType.WOOD).lightLevel(state -> 7)));
    public static final Block LANTERN = register("lantern", new LanternBlock(Properties.of().strength(3.5F).sound(SoundType.LANTERN).noOcclusion().pushReaction(PushReaction.DESTROY).lightLevel(state -> 15)));
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock(Properties.of().strength(3.5F).sound(SoundType.LANTERN).noOcclusion().pushReaction(PushReaction.DESTROY).lightLevel(state -> 10)));
    public static final Block WHITE_CARPET = register("white_carpet", new CarpetBlock(Properties.of().strength(0.1F).sound(SoundType.WOOL)));
    public static final Block MOSS_CARPET = register("moss_carpet", new CarpetBlock(Properties.of().strength(0.1F).sound(SoundType.WOOL)));
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(20, Properties.of().noCollission().strength(0.5F).pushReaction(PushReaction.DESTROY)));
    public static final Block OAK_BUTTON = register("oak_button", new ButtonBlock(30, Properties.of().noCollission().strength(0.5F).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollission().strength(0.5F).pushReaction(PushReaction.DESTROY)));
    public static final Block LIGHT = register("light", new LightBlock(Properties.of().replaceable().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion().noCollission().lightLevel(LightBlock.LIGHT_EMISSION)));
    /**
     * Wall banners here are plain blocks without facing or block entity, unlike Minecraft's.
     */
    public static final Block WHITE_WALL_BANNER = register("white_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block ORANGE_WALL_BANNER = register("orange_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block MAGENTA_WALL_BANNER = register("magenta_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block LIGHT_BLUE_WALL_BANNER = register("light_blue_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block YELLOW_WALL_BANNER = register("yellow_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block LIME_WALL_BANNER = register("lime_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block PINK_WALL_BANNER = register("pink_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block GRAY_WALL_BANNER = register("gray_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block LIGHT_GRAY_WALL_BANNER = register("light_gray_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block CYAN_WALL_BANNER = register("cyan_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block PURPLE_WALL_BANNER = register("purple_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block BLUE_WALL_BANNER = register("blue_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block BROWN_WALL_BANNER = register("brown_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block GREEN_WALL_BANNER = register("green_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block RED_WALL_BANNER = register("red_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block BLACK_WALL_BANNER = register("black_wall_banner", new Block(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    /**
     * Plain full cubes here; Minecraft's wall heads are small, have a facing and carry a skull
     * block entity.
     */
    public static final Block PLAYER_WALL_HEAD = register("player_wall_head", new Block(Properties.of().strength(1.0F)));
    public static final Block CREEPER_WALL_HEAD = register("creeper_wall_head", new Block(Properties.of().strength(1.0F)));
    public static final Block DRAGON_WALL_HEAD = register("dragon_wall_head", new Block(Properties.of().strength(1.0F)));
    public static final Block PIGLIN_WALL_HEAD = register("piglin_wall_head", new Block(Properties.of().strength(1.0F)));
    public static final Block SKELETON_WALL_SKULL = register("skeleton_wall_skull", new Block(Properties.of().strength(1.0F)));
    public static final Block WITHER_SKELETON_WALL_SKULL = register("wither_skeleton_wall_skull", new Block(Properties.of().strength(1.0F)));
    public static final Block ZOMBIE_WALL_HEAD = register("zombie_wall_head", new Block(Properties.of().strength(1.0F)));
    public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", new WallSignBlock(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block OAK_HANGING_SIGN = register("oak_hanging_sign", new CeilingHangingSignBlock(Properties.of().noCollission().strength(1.0F).sound(SoundType.WOOD)));
    /**
     * Minecraft's bell sounds as an anvil, not a lantern.
     */
    public static final Block BELL = register("bell", new BellBlock(Properties.of().strength(5.0F).sound(SoundType.LANTERN).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block CUT_COPPER_SLAB = register("cut_copper_slab", new WeatheringCopperSlabBlock(WeatheringCopper.WeatherState.UNAFFECTED, Properties.of().strength(3.0F, 6.0F)));
    public static final Block EXPOSED_CUT_COPPER_SLAB = register("exposed_cut_copper_slab", new WeatheringCopperSlabBlock(WeatheringCopper.WeatherState.EXPOSED, Properties.of().strength(3.0F, 6.0F)));
    public static final Block WEATHERED_CUT_COPPER_SLAB = register("weathered_cut_copper_slab", new WeatheringCopperSlabBlock(WeatheringCopper.WeatherState.WEATHERED, Properties.of().strength(3.0F, 6.0F)));
    public static final Block OXIDIZED_CUT_COPPER_SLAB = register("oxidized_cut_copper_slab", new WeatheringCopperSlabBlock(WeatheringCopper.WeatherState.OXIDIZED, Properties.of().strength(3.0F, 6.0F)));
    public static final Block WAXED_CUT_COPPER_SLAB = register("waxed_cut_copper_slab", new SlabBlock(Properties.of().strength(3.0F, 6.0F)));
    public static final Block WAXED_EXPOSED_CUT_COPPER_SLAB = register("waxed_exposed_cut_copper_slab", new SlabBlock(Properties.of().strength(3.0F, 6.0F)));
    public static final Block WAXED_WEATHERED_CUT_COPPER_SLAB = register("waxed_weathered_cut_copper_slab", new SlabBlock(Properties.of().strength(3.0F, 6.0F)));
    public static final Block WAXED_OXIDIZED_CUT_COPPER_SLAB = register("waxed_oxidized_cut_copper_slab", new SlabBlock(Properties.of().strength(3.0F, 6.0F)));

    static {
        WeatheringCopper.NEXT_BY_BLOCK.put(CUT_COPPER_SLAB, EXPOSED_CUT_COPPER_SLAB);
        WeatheringCopper.NEXT_BY_BLOCK.put(EXPOSED_CUT_COPPER_SLAB, WEATHERED_CUT_COPPER_SLAB);
        WeatheringCopper.NEXT_BY_BLOCK.put(WEATHERED_CUT_COPPER_SLAB, OXIDIZED_CUT_COPPER_SLAB);
        HoneycombItem.WAXABLES.put(CUT_COPPER_SLAB, WAXED_CUT_COPPER_SLAB);
        HoneycombItem.WAXABLES.put(EXPOSED_CUT_COPPER_SLAB, WAXED_EXPOSED_CUT_COPPER_SLAB);
        HoneycombItem.WAXABLES.put(WEATHERED_CUT_COPPER_SLAB, WAXED_WEATHERED_CUT_COPPER_SLAB);
        HoneycombItem.WAXABLES.put(OXIDIZED_CUT_COPPER_SLAB, WAXED_OXIDIZED_CUT_COPPER_SLAB);
    }

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
