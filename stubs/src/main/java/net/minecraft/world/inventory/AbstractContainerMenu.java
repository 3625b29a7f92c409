// Stand-in for Minecraft's AbstractContainerMenu: an open menu; the stand-in's only sends the player's slots again.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    private int resyncs;

    /** Sends every slot to the client again; the stand-in counts the requests. */
    public void sendAllDataToRemote() {
        this.resyncs++;
    }
}
