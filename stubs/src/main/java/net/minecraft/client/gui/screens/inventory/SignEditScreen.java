// Stand-in for Minecraft's SignEditScreen: edits the lines of one side of a sign; typed characters go to the first line,
// and when the screen goes the lines are sent to the server.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public class SignEditScreen extends Screen {
    protected final SignBlockEntity sign;
    private final boolean isFrontText;
    private final String[] messages;

    public SignEditScreen(SignBlockEntity sign, boolean isFrontText, boolean isTextFilteringEnabled) {
        super(Component.translatable("sign.edit"));
        this.sign = sign;
        this.isFrontText = isFrontText;
        this.messages = sign.getText(isFrontText);
    }

    /** The sign being edited, and whether its front, for whoever shows the screen. */
    public SignBlockEntity getSign() {
        return this.sign;
    }

    public boolean isFrontText() {
        return this.isFrontText;
    }

    /** The cursor starts at the end of the first line, and the stand-in has no key that moves it. */
    public boolean charTyped(char codePoint, int modifiers) {
        this.messages[0] += codePoint;
        return true;
    }

    @Override
    public void removed() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) {
            connection.send(new ServerboundSignUpdatePacket(this.sign.getBlockPos(), this.isFrontText, this.messages[0], this.messages[1], this.messages[2], this.messages[3]));
        }
    }
}
