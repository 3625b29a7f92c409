// Stand-in for Gallery's start: listens for blocks right-clicked with a painting.
package com.teamabnormals.gallery.core;

import com.teamabnormals.gallery.core.other.GalleryEvents;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class Gallery {
    private Gallery() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, GalleryEvents::rightClickWithPainting);
    }
}
