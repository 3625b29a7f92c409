/*
 * Generates Offgrid's block tag files at data-generation time. addTags fills each tag through
 * small helpers: blocks adds vanilla blocks by registry key, tags nests whole tags, and optional
 * adds string ids. The id builders expand a % pattern over fixed name lists (dyes, weathering
 * prefixes, metals) or derive wall variants of torches and heads, returning plain arrays that feed
 * optional. The tags are layered: CAN_BLOCKLOG is nested into CAN_OVERLAY, which is nested into
 * CAN_OFFSET, so an entry added to an inner tag also counts for the outer ones.
 */
package dev.zalvenex.offgrid.fabric.data;

import dev.zalvenex.offgrid.OffgridTags;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagProvider;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;

/**
 * Offgrid's block tags: vanilla content is referenced directly, and every integration block is an
 * "optional" tag entry that Minecraft skips when the block isn't present. */
public final class OffgridBlockTagProvider extends FabricTagProvider.BlockTagProvider {

    /**
     * Sixteen color names; dyed substitutes each for %, so dyed("create:%_seat") gives sixteen ids
     * from "create:white_seat" to "create:orange_seat", in this order.
     */
    private static final String[] DYES = {"white", "light_gray", "gray", "black", "brown", "yellow",
            "lime", "green", "cyan", "blue", "light_blue", "magenta", "pink", "purple", "red", "orange"};
    /**
     * Kept as one array because these wall sconces feed two tags, CAN_OVERLAY and
     * FACING_ATTACHING, while the floor sconces only reach CAN_OVERLAY.
     */
    private static final String[] SCONCE_WALLS = {"supplementaries:sconce_wall", "supplementaries:sconce_wall_soul",
            "supplementaries:sconce_wall_green", "supplementaries:sconce_wall_ender",
            "supplementaries:sconce_wall_glow", "supplementaries:sconce_wall_nether_brass"};
    /**
     * Prefixes for weathered; each non-empty one carries its own trailing underscore, so a format
     * puts % directly before the base name, as "caverns_and_chasms:%floodlight" becoming
     * "caverns_and_chasms:waxed_exposed_floodlight".
     */
    private static final String[] WEATHERING = {"", "exposed_", "weathered_", "oxidized_", "waxed_",
            "waxed_exposed_", "waxed_weathered_", "waxed_oxidized_"};
    /**
     * Floor-head ids, each ending in _head so wallHead can derive the wall form; CAN_OVERLAY
     * receives all 22 floor and wall ids, FACING_ATTACHING only the 11 wall ids.
     */
    private static final String[] HEADS = {"supplementaries:spider_head", "supplementaries:enderman_head",
            "caverns_and_chasms:deeper_head", "caverns_and_chasms:evendeeper_head",
            "caverns_and_chasms:peeper_head", "caverns_and_chasms:mime_head",
            "piglinproliferation:piglin_alchemist_head", "piglinproliferation:piglin_traveler_head",
            "piglinproliferation:piglin_brute_head", "piglinproliferation:zombified_piglin_head",
            "nirvana:reefer_head"};
    /**
     * Names for metal; metal("create:%_bars") yields five ids, "create:andesite_bars" through
     * "create:industrial_iron_bars".
     */
    private static final String[] METAL = {"andesite", "copper", "brass", "zinc", "industrial_iron"};

    public OffgridBlockTagProvider(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Vanilla entries come first, then addIntegrationTags; since entries hands back one builder
     * per tag, later calls extend a tag rather than replace it, and one tag can be filled from
     * many places.
     */
    @Override
    protected void addTags(HolderLookup.Provider registries) {
        blocks(OffgridTags.CAN_OVERLAY, Blocks.TORCH, Blocks.WALL_TORCH, Blocks.SOUL_TORCH,
                Blocks.SOUL_WALL_TORCH, Blocks.REDSTONE_TORCH, Blocks.REDSTONE_WALL_TORCH);
        blocks(OffgridTags.CAN_OVERLAY, Blocks.LANTERN, Blocks.SOUL_LANTERN, Blocks.END_ROD,
                Blocks.MOSS_CARPET, Blocks.SNOW);
        // Conventional tags live in the shared c namespace, so any block another mod puts in
        // c:skulls, c:buds or c:clusters is included without being named here.
        tags(OffgridTags.CAN_OVERLAY, conventional("skulls"), conventional("buds"), conventional("clusters"));
        blocks(OffgridTags.CAN_OVERLAY, Blocks.SEA_PICKLE, Blocks.TURTLE_EGG, Blocks.SNIFFER_EGG,
                Blocks.LEVER);
        blocks(OffgridTags.CAN_OVERLAY, Blocks.CAKE);
        tags(OffgridTags.CAN_OVERLAY, BlockTags.CANDLE_CAKES);
        tags(OffgridTags.CAN_OVERLAY, BlockTags.CANDLES, BlockTags.BUTTONS,
                BlockTags.PRESSURE_PLATES, BlockTags.WOOL_CARPETS,
                BlockTags.STANDING_SIGNS, BlockTags.WALL_SIGNS,
                BlockTags.FLOWER_POTS, BlockTags.BANNERS);
        blocks(OffgridTags.CAN_OVERLAY, Blocks.LIGHTNING_ROD);
        // Nesting CAN_BLOCKLOG here, and CAN_OVERLAY into CAN_OFFSET on the next line, chains the
        // three tags: every blocklog-capable block can also overlay and offset, including the bars
        // and rope added further down.
        tags(OffgridTags.CAN_OVERLAY, OffgridTags.CAN_BLOCKLOG);
        tags(OffgridTags.CAN_OFFSET, OffgridTags.CAN_OVERLAY);
        blocks(OffgridTags.CAN_OFFSET, Blocks.TRIPWIRE_HOOK, Blocks.DRAGON_EGG, Blocks.PLAYER_HEAD,
                Blocks.PLAYER_WALL_HEAD);
        tags(OffgridTags.FACING_ATTACHING, BlockTags.WALL_SIGNS);
        blocks(OffgridTags.FACING_ATTACHING, Blocks.WALL_TORCH, Blocks.SOUL_WALL_TORCH, Blocks.REDSTONE_WALL_TORCH);
        blocks(OffgridTags.FACING_ATTACHING, Blocks.WHITE_WALL_BANNER, Blocks.ORANGE_WALL_BANNER, Blocks.MAGENTA_WALL_BANNER,
                Blocks.LIGHT_BLUE_WALL_BANNER, Blocks.YELLOW_WALL_BANNER, Blocks.LIME_WALL_BANNER, Blocks.PINK_WALL_BANNER,
                Blocks.GRAY_WALL_BANNER);
        blocks(OffgridTags.FACING_ATTACHING, Blocks.LIGHT_GRAY_WALL_BANNER, Blocks.CYAN_WALL_BANNER, Blocks.PURPLE_WALL_BANNER,
                Blocks.BLUE_WALL_BANNER, Blocks.BROWN_WALL_BANNER, Blocks.GREEN_WALL_BANNER, Blocks.RED_WALL_BANNER,
                Blocks.BLACK_WALL_BANNER);
        blocks(OffgridTags.FACING_ATTACHING, Blocks.SKELETON_WALL_SKULL, Blocks.WITHER_SKELETON_WALL_SKULL, Blocks.ZOMBIE_WALL_HEAD,
                Blocks.CREEPER_WALL_HEAD, Blocks.PIGLIN_WALL_HEAD, Blocks.DRAGON_WALL_HEAD, Blocks.PLAYER_WALL_HEAD);
        tags(OffgridTags.FACING_ATTACHING, conventional("buds"), conventional("clusters"));
        blocks(OffgridTags.FACING_ATTACHING, Blocks.END_ROD, Blocks.TRIPWIRE_HOOK);
        blocks(OffgridTags.FACING_ATTACHING, Blocks.LIGHTNING_ROD);
        // CAN_BLOCKLOG mixes conventional tags, two vanilla tags and one block; the Create bar
        // families below add three sets of five generated ids plus the iron overlay.
        tags(OffgridTags.CAN_BLOCKLOG, conventional("glass_panes"), conventional("chains"), conventional("fences"),
                BlockTags.FENCES, BlockTags.WALLS);
        blocks(OffgridTags.CAN_BLOCKLOG, Blocks.IRON_BARS);
        // Bar ids come from metal, so a name added to METAL extends all three bar families at
        // once.
        optional(OffgridTags.CAN_BLOCKLOG, metal("create:%_bars"));
        optional(OffgridTags.CAN_BLOCKLOG, metal("createdeco:%_bars"));
        optional(OffgridTags.CAN_BLOCKLOG, metal("createdeco:%_bars_overlay"));
        optional(OffgridTags.CAN_BLOCKLOG, "createdeco:iron_bars_overlay");

        tags(OffgridTags.BLOCKLOGGABLE, BlockTags.SLABS, BlockTags.STAIRS);
        blocks(OffgridTags.BLOCKLOGGABLE, Blocks.SNOW);
        tags(OffgridTags.LAYERS, BlockTags.WOOL_CARPETS);
        blocks(OffgridTags.LAYERS, Blocks.MOSS_CARPET, Blocks.SNOW);

        // Runs last so the integration ids land in the same builders the vanilla calls above
        // already filled.
        addIntegrationTags();
    }

    /**
     * Adds blocks from other mods, always as optional string ids; one block may go to several
     * tags, as the handles, nameplates and floodlights do with CAN_OFFSET and FACING_ATTACHING.
     */
    private void addIntegrationTags() {
        // -- Offset --
        optional(OffgridTags.CAN_OFFSET,
                "create:analog_lever", "supplementaries:crank",
                "supplementaries:wind_vane", "abundant_atmosphere:mud_lamp",
                "caverns_and_chasms:dimmer");
        optional(OffgridTags.CAN_OFFSET, "supplementaries:item_shelf", "supplementaries:flower_box",
                "simulated:iron_handle", "simulated:copper_handle");
        optional(OffgridTags.CAN_OFFSET, "supplementaries:jar", "supplementaries:jar_boat",
                "supplementaries:cage", "supplementaries:statue", "supplementaries:lunch_basket");
        optional(OffgridTags.CAN_OFFSET, "farmersdelight:cutting_board", "nomansland:tap",
                "etched:radio", "caverns_and_chasms:toolbox");
        optional(OffgridTags.CAN_OFFSET, "envelope:paper_box", "envelope:letter",
                "envelope:package", "envelope:sealed_package");
        optional(OffgridTags.CAN_OFFSET, dyed("another_furniture:%_lamp"));
        // Eight floodlight ids: the plain one followed by its exposed, weathered, oxidized and
        // waxed forms.
        optional(OffgridTags.CAN_OFFSET, weathered("caverns_and_chasms:%floodlight"));
        optional(OffgridTags.CAN_OFFSET, dyed("simulated:%_handle"));
        optional(OffgridTags.CAN_OFFSET, dyed("simulated:%_nameplate"));

        // -- Overlay --
        optional(OffgridTags.CAN_OVERLAY, "another_furniture:service_bell");
        optional(OffgridTags.CAN_OVERLAY, dyed("create:%_seat"));
        optional(OffgridTags.CAN_OVERLAY, dyed("another_furniture:%_lamp"));
        // withWallTorches turns these three torches into six ids, for example
        // "nomansland:sconce_torch" followed by "nomansland:sconce_wall_torch".
        optional(OffgridTags.CAN_OVERLAY,
                withWallTorches("caverns_and_chasms:cupric_torch",
                        "nomansland:sconce_torch", "nomansland:sconce_soul_torch"));
        optional(OffgridTags.CAN_OVERLAY,
                withWallTorches("nomansland:extinguished_torch", "nomansland:extinguished_soul_torch",
                        "nomansland:extinguished_sconce_torch", "nomansland:extinguished_sconce_soul_torch"));
        optional(OffgridTags.CAN_OVERLAY,
                "caverns_and_chasms:cupric_lantern",
                "upgrade_aquatic:tooth_lantern");
        optional(OffgridTags.CAN_OVERLAY, weathered("caverns_and_chasms:%copper_lantern"));
        optional(OffgridTags.CAN_OVERLAY, "blocksabound:light_bulb", "blocksabound:soul_light_bulb",
                "blocksabound:redstone_light_bulb", "blocksabound:copper_light_bulb");
        optional(OffgridTags.CAN_OVERLAY, "blocksabound:cage_light_bulb", "blocksabound:soul_cage_light_bulb",
                "blocksabound:redstone_cage_light_bulb", "blocksabound:copper_cage_light_bulb");
        optional(OffgridTags.CAN_OVERLAY, "supplementaries:candle_holder");
        optional(OffgridTags.CAN_OVERLAY, dyed("supplementaries:candle_holder_%"));
        optional(OffgridTags.CAN_OVERLAY,
                "abundant_atmosphere:rust_moss_carpet",
                "farmersdelight:full_tatami_mat", "farmersdelight:half_tatami_mat",
                "farmersdelight:canvas_rug", "supplementaries:doormat");
        optional(OffgridTags.CAN_OVERLAY, dyed("supplementaries:flag_%"));
        // Floor and wall heads both reach this tag, interleaved as floor, wall, floor, wall.
        optional(OffgridTags.CAN_OVERLAY, withWallHeads(HEADS));
        optional(OffgridTags.CAN_OVERLAY,
                "nomansland:small_quartzite_bud", "nomansland:medium_quartzite_bud",
                "nomansland:large_quartzite_bud", "nomansland:quartzite_cluster");
        optional(OffgridTags.CAN_OVERLAY, "nomansland:pebbles", "nomansland:seashells",
                "nomansland:shelf_mushroom", "nomansland:tortoise_egg",
                "nomansland:warding_effigy");
        optional(OffgridTags.CAN_OVERLAY,
                "abundant_atmosphere:moss_clump", "abundant_atmosphere:rust_moss_clump",
                "abundant_atmosphere:gourdnut", "abundant_atmosphere:carved_gourdnut",
                "abundant_atmosphere:lamp_o_gourd");
        optional(OffgridTags.CAN_OVERLAY, "incubation:twig_nest", "incubation:hay_nest");
        optional(OffgridTags.CAN_OVERLAY,
                "caverns_and_chasms:exposed_lightning_rod", "caverns_and_chasms:weathered_lightning_rod",
                "caverns_and_chasms:oxidized_lightning_rod");
        optional(OffgridTags.CAN_OVERLAY,
                "caverns_and_chasms:waxed_lightning_rod",
                "caverns_and_chasms:waxed_exposed_lightning_rod",
                "caverns_and_chasms:waxed_weathered_lightning_rod",
                "caverns_and_chasms:waxed_oxidized_lightning_rod");
        optional(OffgridTags.CAN_OVERLAY, "create:desk_bell", "caverns_and_chasms:winch",
                "upgrade_aquatic:elder_eye", "brewinandchewin:coaster");
        // Rope goes to CAN_BLOCKLOG rather than CAN_OVERLAY; through the nesting set up in
        // addTags it still counts for CAN_OVERLAY and CAN_OFFSET.
        optional(OffgridTags.CAN_BLOCKLOG, "farmersdelight:rope");
        optional(OffgridTags.CAN_OVERLAY, "supplementaries:hourglass", "supplementaries:goblet",
                "supplementaries:globe", "supplementaries:globe_sepia");
        // Cakes and food blocks.
        optional(OffgridTags.CAN_OVERLAY,
                "amendments:directional_cake", "amendments:double_cake",
                "amendments:nomansland/double_fruit_cake", "nomansland:fruit_cake",
                "nomansland:pear_cobbler", "nomansland:stallion_strips");
        optional(OffgridTags.CAN_OVERLAY, "farmersdelight:apple_pie", "farmersdelight:sweet_berry_cheesecake",
                "farmersdelight:chocolate_pie", "farmersdelight:pumpkin_pie");
        optional(OffgridTags.CAN_OVERLAY,
                "farmersdelight:roast_chicken_block", "farmersdelight:honey_glazed_ham_block",
                "farmersdelight:shepherds_pie_block", "farmersdelight:stuffed_pumpkin_block",
                "farmersdelight:gleaming_salad_block", "farmersdelight:rice_roll_medley_block");
        optional(OffgridTags.CAN_OVERLAY,
                "brewinandchewin:unripe_flaxen_cheese_wheel", "brewinandchewin:unripe_scarlet_cheese_wheel",
                "brewinandchewin:flaxen_cheese_wheel", "brewinandchewin:scarlet_cheese_wheel");
        optional(OffgridTags.CAN_OVERLAY,
                "brewinandchewin:pizza", "brewinandchewin:rich_chocolate_cake",
                "brewinandchewin:pumpkin_roll", "brewinandchewin:quiche",
                "brewinandchewin:glow_berry_meringue_pie",
                "onion_onion:motley_grill_block");

        optional(OffgridTags.CAN_OFFSET, "passager:pigeon_nest", "farmersdelight:skillet", "farmersdelight:cooking_pot");

        optional(OffgridTags.CAN_OVERLAY, "supplementaries:sconce", "supplementaries:sconce_soul",
                "supplementaries:sconce_green", "supplementaries:sconce_ender", "supplementaries:sconce_glow",
                "supplementaries:sconce_nether_brass", "supplementaries:sconce_lever");
        optional(OffgridTags.CAN_OVERLAY, SCONCE_WALLS);
        // The shelf mushroom is in both CAN_OVERLAY, from the list above, and FACING_ATTACHING.
        optional(OffgridTags.FACING_ATTACHING, "nomansland:shelf_mushroom");

        // -- Facing-attaching --
        optional(OffgridTags.FACING_ATTACHING, SCONCE_WALLS);
        optional(OffgridTags.FACING_ATTACHING, "caverns_and_chasms:cupric_wall_torch",
                "nomansland:sconce_wall_torch", "nomansland:sconce_soul_wall_torch");
        optional(OffgridTags.FACING_ATTACHING, "nomansland:extinguished_wall_torch",
                "nomansland:extinguished_soul_wall_torch", "nomansland:extinguished_sconce_wall_torch",
                "nomansland:extinguished_sconce_soul_wall_torch");
        optional(OffgridTags.FACING_ATTACHING,
                "nomansland:small_quartzite_bud", "nomansland:medium_quartzite_bud",
                "nomansland:large_quartzite_bud", "nomansland:quartzite_cluster", "nomansland:tap");
        optional(OffgridTags.FACING_ATTACHING, "caverns_and_chasms:exposed_lightning_rod",
                "caverns_and_chasms:weathered_lightning_rod", "caverns_and_chasms:oxidized_lightning_rod");
        optional(OffgridTags.FACING_ATTACHING, "caverns_and_chasms:waxed_lightning_rod",
                "caverns_and_chasms:waxed_exposed_lightning_rod", "caverns_and_chasms:waxed_weathered_lightning_rod",
                "caverns_and_chasms:waxed_oxidized_lightning_rod");
        optional(OffgridTags.FACING_ATTACHING, weathered("caverns_and_chasms:%floodlight"));
        optional(OffgridTags.FACING_ATTACHING, "simulated:iron_handle", "simulated:copper_handle");
        optional(OffgridTags.FACING_ATTACHING, dyed("simulated:%_handle"));
        optional(OffgridTags.FACING_ATTACHING, dyed("simulated:%_nameplate"));
        optional(OffgridTags.FACING_ATTACHING,
                "supplementaries:crank", "supplementaries:item_shelf",
                "create:desk_bell", "upgrade_aquatic:elder_eye", "upgrade_aquatic:tooth_lantern");
        // Only the wall forms of the heads attach by facing; the floor heads stay out of this tag.
        optional(OffgridTags.FACING_ATTACHING, wallHeads(HEADS));
    }

    /**
     * Builds one id per dye by plain text replacement; every % in the format is replaced, and a
     * format without % yields sixteen copies of itself.
     */
    private static String[] dyed(String format) {
        String[] ids = new String[DYES.length];
        for (int i = 0; i < DYES.length; i++) ids[i] = format.replace("%", DYES[i]);
        return ids;
    }

    /**
     * Same expansion over WEATHERING, giving eight ids in prefix order.
     */
    private static String[] weathered(String format) {
        String[] ids = new String[WEATHERING.length];
        for (int i = 0; i < WEATHERING.length; i++) ids[i] = format.replace("%", WEATHERING[i]);
        return ids;
    }

    /**
     * Same expansion over METAL, giving five ids in list order.
     */
    private static String[] metal(String format) {
        String[] ids = new String[METAL.length];
        for (int i = 0; i < METAL.length; i++) ids[i] = format.replace("%", METAL[i]);
        return ids;
    }

    /** Each torch id followed by its wall variant ("..._torch" becomes "..._wall_torch"). */
    private static String[] withWallTorches(String... torches) {
        // Output is interleaved: even slots hold the given torch, odd slots its wall variant.
        String[] ids = new String[torches.length * 2];
        for (int i = 0; i < torches.length; i++) {
            ids[i * 2] = torches[i];
            // Drops the last five characters, taken to be "torch", and appends "wall_torch", so
            // "nomansland:extinguished_torch" becomes "nomansland:extinguished_wall_torch"; any id
            // still loses five characters, and one shorter than five throws
            // StringIndexOutOfBoundsException.
            ids[i * 2 + 1] = torches[i].substring(0, torches[i].length() - "torch".length()) + "wall_torch";
        }
        return ids;
    }

    /**
     * Pairs each head with its wall form, interleaved like withWallTorches, so the 11 HEADS give
     * 22 ids.
     */
    private static String[] withWallHeads(String... heads) {
        String[] ids = new String[heads.length * 2];
        for (int i = 0; i < heads.length; i++) {
            ids[i * 2] = heads[i];
            ids[i * 2 + 1] = wallHead(heads[i]);
        }
        return ids;
    }

    /**
     * Returns only the wall forms, one per head, in the same order.
     */
    private static String[] wallHeads(String... heads) {
        String[] ids = new String[heads.length];
        for (int i = 0; i < heads.length; i++) ids[i] = wallHead(heads[i]);
        return ids;
    }

    private static String wallHead(String head) {
        // The pattern is anchored at the end, so only a trailing _head or _skull changes and $1
        // keeps which word it was: "supplementaries:spider_head" becomes
        // "supplementaries:spider_wall_head"; an id with neither suffix comes back unchanged.
        return head.replaceAll("_(head|skull)$", "_wall_$1");
    }

    private void blocks(TagKey<Block> tag, Block... blocks) {
        // Vanilla blocks are written by registry key; key throws when a block has none.
        for (Block block : blocks) entries(tag).add(key(block));
    }

    @SafeVarargs
    private void tags(TagKey<Block> tag, TagKey<Block>... tags) {
        // Adds each given tag as a nested reference in the target, so its members are resolved
        // when tags load rather than copied here.
        for (TagKey<Block> included : tags) entries(tag).forceAddTag(included);
    }

    private FabricTagProvider.FabricTagBuilder entries(TagKey<Block> tag) {
        // getOrCreateTagBuilder returns the same builder for a tag on every call, which is what
        // lets the many separate calls per tag accumulate.
        return getOrCreateTagBuilder(tag);
    }

    private void optional(TagKey<Block> tag, String... ids) {
        // Each string is parsed as a full namespace:path id, so a malformed id fails the run;
        // unlike blocks, these ids need no block registered during generation.
        for (String id : ids) entries(tag).addOptional(ResourceLocation.parse(id));
    }

    private static TagKey<Block> conventional(String path) {
        // Builds a block tag key in the c namespace; for example conventional("fences") names
        // c:fences.
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", path));
    }

    private static ResourceKey<Block> key(Block block) {
        // orElseThrow makes a block without a registry key fail the data run with
        // NoSuchElementException instead of writing an entry.
        return BuiltInRegistries.BLOCK.getResourceKey(block).orElseThrow();
    }
}
