// Stand-in for Minecraft's Items: an item for every block that has one, and the other items the jobs use.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item HONEYCOMB = Registry.register(BuiltInRegistries.ITEM, "honeycomb", new HoneycombItem(new Item.Properties()));
    public static final Item TORCH = Registry.register(BuiltInRegistries.ITEM, "torch", new StandingAndWallBlockItem(Blocks.TORCH, Blocks.WALL_TORCH, new Item.Properties()));
    public static final Item SOUL_TORCH = Registry.register(BuiltInRegistries.ITEM, "soul_torch", new StandingAndWallBlockItem(Blocks.SOUL_TORCH, Blocks.SOUL_WALL_TORCH, new Item.Properties()));
    public static final Item PAINTING = Registry.register(BuiltInRegistries.ITEM, "painting", new HangingEntityItem(net.minecraft.world.entity.EntityType.PAINTING, new Item.Properties()));
    public static final Item ITEM_FRAME = Registry.register(BuiltInRegistries.ITEM, "item_frame", new ItemFrameItem(net.minecraft.world.entity.EntityType.ITEM_FRAME, new Item.Properties()));
    public static final Item REDSTONE_TORCH = Registry.register(BuiltInRegistries.ITEM, "redstone_torch", new StandingAndWallBlockItem(Blocks.REDSTONE_TORCH, Blocks.REDSTONE_WALL_TORCH, new Item.Properties()));
    public static final Item OAK_SIGN = Registry.register(BuiltInRegistries.ITEM, "oak_sign", new SignItem(new Item.Properties(), Blocks.OAK_SIGN, Blocks.OAK_WALL_SIGN));
    public static final Item IRON_AXE = Registry.register(BuiltInRegistries.ITEM, "iron_axe", new AxeItem(new Item.Properties()));

    /** Blocks that are placed through another block's item, or have none. */
    private static final Set<Block> NO_ITEM = Set.of(Blocks.VOID_AIR, Blocks.CAVE_AIR, Blocks.WATER, Blocks.FIRE, Blocks.MOVING_PISTON,
            Blocks.WALL_TORCH, Blocks.SOUL_WALL_TORCH, Blocks.REDSTONE_WALL_TORCH);

    static {
        // Every registered block that is not in NO_ITEM and has no item yet gets a plain
        // BlockItem, while Minecraft declares its block items one by one, many with their own item
        // classes.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!NO_ITEM.contains(block) && !Item.BY_BLOCK.containsKey(block)) registerBlock(block);
        }
    }

    private Items() {
    }

    /** Registers a block item under the block's own id. */
    public static Item registerBlock(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
    }
}
