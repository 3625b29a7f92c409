/*
 * Cancels GalleryEvents' rightClickWithPainting handler before it runs when a block is
 * right-clicked on its top or bottom face and the level's OffgridSettings enable anyFacePaintings.
 * The handler is not cancelled for side faces or when the setting is off.
 */
package dev.zalvenex.offgrid.neoforge.mixin.compat.gallery;

import com.teamabnormals.gallery.core.other.GalleryEvents;

import dev.zalvenex.offgrid.OffgridSettings;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@IfModPresent("gallery")
@Pseudo
@Mixin(GalleryEvents.class)
public abstract class GalleryEventsMixin {
    @Inject(method = "rightClickWithPainting(Lnet/neoforged/neoforge/event/entity/player/PlayerInteractEvent$RightClickBlock;)V",
            at = @At("HEAD"), cancellable = true)
    private static void offgrid$placeOnFloorsAndCeilings(PlayerInteractEvent.RightClickBlock event, CallbackInfo ci) {
        Direction face = event.getFace();
        // A null face is treated like a side face, so the handler still runs; the settings lookup
        // happens only after the face test passes.
        if (face != null && face.getAxis().isVertical() && OffgridSettings.of(event.getLevel()).anyFacePaintings()) ci.cancel();
    }
}
