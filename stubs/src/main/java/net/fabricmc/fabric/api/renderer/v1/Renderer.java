// Stand-in for Fabric API's Renderer: the registered renderer implementation, which makes materials.
package net.fabricmc.fabric.api.renderer.v1;

import net.fabricmc.fabric.api.renderer.v1.material.MaterialFinder;

public interface Renderer {
    MaterialFinder materialFinder();
}
