// Stand-in for Fabric API's RendererAccess: holds the one registered renderer, if a renderer mod registered one.
package net.fabricmc.fabric.api.renderer.v1;

import org.jetbrains.annotations.Nullable;

public final class RendererAccess {
    public static final RendererAccess INSTANCE = new RendererAccess();
    @Nullable
    private Renderer renderer;

    private RendererAccess() {
    }

    public void registerRenderer(Renderer renderer) {
        if (renderer == null) throw new NullPointerException("Attempt to register a NULL rendering plug-in.");
        if (this.renderer != null) throw new UnsupportedOperationException("A second rendering plug-in attempted to register. Multiple rendering plug-ins are not supported.");
        this.renderer = renderer;
    }

    /** The registered renderer, or null when none is. */
    @Nullable
    public Renderer getRenderer() {
        return this.renderer;
    }

    public boolean hasRenderer() {
        return this.renderer != null;
    }
}
