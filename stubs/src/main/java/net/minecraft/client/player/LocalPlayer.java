// Stand-in for Minecraft's LocalPlayer: the player this client plays as; creative when its game mode says so.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public void openTextEdit(SignBlockEntity sign, boolean frontText) {
        // Always opens the plain sign screen, unlike Minecraft, which opens the hanging-sign
        // editor for a hanging sign.
        this.minecraft.setScreen(new SignEditScreen(sign, frontText, this.minecraft.isTextFilteringEnabled()));
    }

    @Override
    public boolean isCreative() {
        return this.minecraft.gameMode != null && this.minecraft.gameMode.getPlayerMode() == GameType.CREATIVE;
    }
}
