// Stand-in for Minecraft's Inventory: a player's 36 slots, with a selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    private final ItemStack[] items = new ItemStack[36];
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(this.items, ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return this.items[this.selected];
    }

    @Override
    public int getContainerSize() {
        // Counts only the 36 main slots; Minecraft's inventory also holds armor and offhand, 41 in
        // all.
        return this.items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < this.items.length ? this.items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < this.items.length) this.items[slot] = stack;
    }

    @Override
    public void clearContent() {
        Arrays.fill(this.items, ItemStack.EMPTY);
    }
}
