// Stand-in for Minecraft's SignEditScreen: edits the lines of one side of a sign.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public class SignEditScreen extends Screen {
    protected final SignBlockEntity sign;
    private final boolean isFrontText;

    public SignEditScreen(SignBlockEntity sign, boolean isFrontText, boolean isTextFilteringEnabled) {
        super(Component.translatable("sign.edit"));
        this.sign = sign;
        this.isFrontText = isFrontText;
    }

    /** The sign being edited, and whether its front, for whoever shows the screen. */
    public SignBlockEntity getSign() {
        return this.sign;
    }

    public boolean isFrontText() {
        return this.isFrontText;
    }
}
