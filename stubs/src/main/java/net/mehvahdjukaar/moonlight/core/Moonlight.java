// Stand-in for Moonlight's start: an item with an additional placement places it when used on a block.
package net.mehvahdjukaar.moonlight.core;

import net.mehvahdjukaar.moonlight.api.item.additional_placements.AdditionalItemPlacement;
import net.mehvahdjukaar.moonlight.api.item.additional_placements.AdditionalItemPlacementsAPI;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class Moonlight {
    private Moonlight() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, Moonlight::rightClickWithPlacement);
    }

    private static void rightClickWithPlacement(PlayerInteractEvent.RightClickBlock event) {
        AdditionalItemPlacement placement = AdditionalItemPlacementsAPI.getBehavior(event.getItemStack().getItem());
        if (placement == null) return;
        InteractionResult result = placement.overrideUseOn(new UseOnContext(event.getEntity(), event.getHand(), event.getHitVec()));
        if (!result.consumesAction()) return;
        event.setCancellationResult(result);
        event.setCanceled(true);
    }
}
