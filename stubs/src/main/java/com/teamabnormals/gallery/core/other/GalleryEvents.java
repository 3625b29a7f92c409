// Stand-in for Gallery's GalleryEvents: a painting used on a floor or ceiling is hung there by Gallery itself, lying flat
// with no more than the painting's own data, and the use goes no further.
package com.teamabnormals.gallery.core.other;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class GalleryEvents {
    private GalleryEvents() {
    }

    public static void rightClickWithPainting(PlayerInteractEvent.RightClickBlock event) {
        Direction face = event.getFace();
        if (face == null || face.getAxis().isHorizontal() || !event.getItemStack().is(Items.PAINTING)) return;
        Painting painting = EntityType.PAINTING.create(event.getLevel());
        painting.setPos(event.getPos().relative(face).getCenter());
        if (!event.getLevel().isClientSide()) event.getLevel().addFreshEntity(painting);
        event.getItemStack().shrink(1);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
