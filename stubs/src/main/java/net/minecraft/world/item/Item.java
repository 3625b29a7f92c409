// Stand-in for Minecraft's Item: an item type; using it on a block passes by default.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    /** The item of each block, filled as block items are made: the first one made for it. */
    public static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
    private final int maxStackSize;
    private final FeatureFlagSet requiredFeatures;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.requiredFeatures = properties.requiredFeatures;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        return true;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return 1.0F;
    }

    public int getDefaultMaxStackSize() {
        return this.maxStackSize;
    }

    public FeatureFlagSet requiredFeatures() {
        return this.requiredFeatures;
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public String getDescriptionId() {
        // Gives the registry id with ':' turned to '.', without the "item." prefix that
        // Minecraft's own description ids carry.
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this)).replace(':', '.');
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;
        FeatureFlagSet requiredFeatures = FeatureFlagSet.of();

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }
    }
}
