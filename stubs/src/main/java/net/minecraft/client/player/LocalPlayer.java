// Stand-in for Minecraft's LocalPlayer: the player this client plays as; creative when its game mode says so.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.minecraft = minecraft;
    }

    @Override
    public boolean isCreative() {
        return this.minecraft.gameMode != null && this.minecraft.gameMode.getPlayerMode() == GameType.CREATIVE;
    }
}
