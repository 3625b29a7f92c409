// Stand-in for Fabric API's MaterialFinder: builds the material for the properties set on it.
package net.fabricmc.fabric.api.renderer.v1.material;

public interface MaterialFinder {
    MaterialFinder blendMode(BlendMode blendMode);

    RenderMaterial find();
}
