// Stand-in for Quark's start: registers its vertical slabs of oak and stone, with their items.
package org.violetmoon.quark;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

import org.violetmoon.quark.content.building.block.VerticalSlabBlock;

/**
 * Registers only an oak and a stone vertical slab with their items, where Quark adds many more
 * blocks.
 */
public final class Quark {
    private Quark() {
    }

    public static void init() {
        register("oak_vertical_slab", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
        register("stone_vertical_slab", Properties.of().strength(2.0F, 6.0F));
    }

    private static void register(String name, Properties properties) {
        Block block = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("quark", name), new VerticalSlabBlock(properties));
        Items.registerBlock(block);
    }
}
