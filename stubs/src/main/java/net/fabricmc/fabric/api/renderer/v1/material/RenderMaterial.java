// Stand-in for Fabric API's RenderMaterial: how a quad is blended.
package net.fabricmc.fabric.api.renderer.v1.material;

public interface RenderMaterial {
    BlendMode blendMode();
}
