// Stand-in for Fabric API's QuadEmitter: fills a quad, here from a baked one, and emits it to its context.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface QuadEmitter extends MutableQuadView {
    QuadEmitter fromVanilla(BakedQuad quad, @Nullable RenderMaterial material, @Nullable Direction cullFace);

    QuadEmitter emit();
}
