// Stand-in for Create's ItemRequirement: the items placing a block takes.
package com.simibubi.create.content.schematics.requirement;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ItemRequirement {
    public static final ItemRequirement NONE = new ItemRequirement(List.of());
    public static final ItemRequirement INVALID = new ItemRequirement(List.of());

    private final List<ItemStack> requiredItems;

    public ItemRequirement(List<ItemStack> requiredItems) {
        this.requiredItems = requiredItems;
    }

    /**
     * This stub always asks for one of the block's item; Create's also asks special blocks, so a
     * double slab needs two.
     */
    public static ItemRequirement of(BlockState state, @Nullable BlockEntity blockEntity) {
        if (state.isAir()) return NONE;
        Item item = state.getBlock().asItem();
        return item == Items.AIR ? INVALID : new ItemRequirement(List.of(new ItemStack(item)));
    }

    public boolean isEmpty() {
        return this != INVALID && this.requiredItems.isEmpty();
    }

    public boolean isInvalid() {
        return this == INVALID;
    }

    public List<ItemStack> getRequiredItems() {
        return this.requiredItems;
    }
}
