// Stand-in for Minecraft's AnyBlockInteractionTrigger: fires when a player uses an item on a block; the stand-in has no advancements, so it counts the firings.
package net.minecraft.advancements.critereon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class AnyBlockInteractionTrigger {
    private int triggered;

    public void trigger(ServerPlayer player, BlockPos pos, ItemStack stack) {
        this.triggered++;
    }

    public int triggered() {
        return this.triggered;
    }
}
