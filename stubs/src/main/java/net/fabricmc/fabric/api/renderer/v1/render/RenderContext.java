// Stand-in for Fabric API's RenderContext: where a Fabric model emits its quads, through a stack of quad transforms.
package net.fabricmc.fabric.api.renderer.v1.render;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface RenderContext {
    QuadEmitter getEmitter();

    boolean isFaceCulled(@Nullable Direction face);

    void pushTransform(QuadTransform transform);

    void popTransform();

    @FunctionalInterface
    interface QuadTransform {
        /** Changes the quad in place; false drops it. */
        boolean transform(MutableQuadView quad);
    }
}
