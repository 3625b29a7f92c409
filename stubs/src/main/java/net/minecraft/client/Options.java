// Stand-in for Minecraft's Options: the client's settings; here the render distance in chunks.
package net.minecraft.client;

public class Options {
    private int renderDistance = 12;
    private int serverRenderDistance;

    public int getEffectiveRenderDistance() {
        return this.serverRenderDistance > 0 ? Math.min(this.renderDistance, this.serverRenderDistance) : this.renderDistance;
    }

    /** The view distance the server sends; 0 when it sets none. */
    public void setServerRenderDistance(int serverRenderDistance) {
        this.serverRenderDistance = serverRenderDistance;
    }
}
