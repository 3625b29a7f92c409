// Stand-in for Create's MaterialChecklist: the items a schematic still needs, and whether it was all loaded.
package com.simibubi.create.content.schematics.cannon;

import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MaterialChecklist {
    public final Map<Item, Integer> required = new HashMap<>();
    public boolean blocksNotLoaded;

    public void warnBlockNotLoaded() {
        this.blocksNotLoaded = true;
    }

    public void require(ItemRequirement requirement) {
        if (requirement.isEmpty() || requirement.isInvalid()) return;
        // Here every stack counts toward one total, whereas Create tallies items that are only
        // damaged apart from those used up.
        for (ItemStack stack : requirement.getRequiredItems()) this.required.merge(stack.getItem(), stack.getCount(), Integer::sum);
    }

    public int getRequiredAmount(Item item) {
        return this.required.getOrDefault(item, 0);
    }
}
