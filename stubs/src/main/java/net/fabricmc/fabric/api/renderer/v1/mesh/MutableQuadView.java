// Stand-in for Fabric API's MutableQuadView: a quad being emitted, whose material and tint index can be changed.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;

import org.jetbrains.annotations.Nullable;

public interface MutableQuadView {
    @Nullable
    RenderMaterial material();

    MutableQuadView material(@Nullable RenderMaterial material);

    int colorIndex();

    MutableQuadView colorIndex(int colorIndex);
}
