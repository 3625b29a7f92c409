// Stand-in for Minecraft's ItemStack: a count of one item.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : this.item;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        setCount(this.count - amount);
    }

    public void grow(int amount) {
        setCount(this.count + amount);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(this.item, this.count);
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(this.item, count);
    }

    public boolean isItemEnabled(FeatureFlagSet enabled) {
        return isEmpty() || getItem().requiredFeatures().isSubsetOf(enabled);
    }

    /** Uses the item on the clicked block, as a player's right click does. */
    public InteractionResult useOn(UseOnContext context) {
        // Passes straight to the item, while Minecraft's ItemStack.useOn also applies
        // adventure-mode placement rules and records the use in the player's stats.
        return getItem().useOn(context);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        // Compares only item and count, while Minecraft's matches also requires equal tag or
        // component data, which these stacks do not carry.
        return a == b || a.getCount() == b.getCount() && isSameItem(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
