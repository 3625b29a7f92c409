// Stand-in for Minecraft's Screen: a menu shown over the level, with a title.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return this.title;
    }

    /** The player closes the screen. */
    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    /** Called when another screen, or none, takes its place. */
    public void removed() {
    }
}
