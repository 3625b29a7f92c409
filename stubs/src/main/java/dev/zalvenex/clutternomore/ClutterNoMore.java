// Stand-in for Clutter No More's start (a sibling mod): registers its vertical slabs of oak and stone, with their items.
package dev.zalvenex.clutternomore;

import dev.zalvenex.clutternomore.block.VerticalSlabBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class ClutterNoMore {
    private ClutterNoMore() {
    }

    public static void init() {
        register("oak_vertical_slab", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
        register("stone_vertical_slab", Properties.of().strength(2.0F, 6.0F));
    }

    private static void register(String name, Properties properties) {
        Block block = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("clutternomore", name), new VerticalSlabBlock(properties));
        Items.registerBlock(block);
    }
}
