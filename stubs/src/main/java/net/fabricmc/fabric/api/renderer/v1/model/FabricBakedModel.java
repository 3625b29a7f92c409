// Stand-in for Fabric API's FabricBakedModel: what a model emits through the Fabric renderer; by default its plain
// baked quads.
package net.fabricmc.fabric.api.renderer.v1.model;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface FabricBakedModel {
    default boolean isVanillaAdapter() {
        return true;
    }

    /** Emits the model's baked quads, face by face, skipping the faces the context culls. */
    default void emitBlockQuads(BlockAndTintGetter blockView, BlockState state, BlockPos pos, Supplier<RandomSource> randomSupplier, RenderContext context) {
        for (Direction cullFace : Direction.values()) emitQuads(state, cullFace, randomSupplier, context);
        emitQuads(state, null, randomSupplier, context);
    }

    private void emitQuads(BlockState state, @Nullable Direction cullFace, Supplier<RandomSource> randomSupplier, RenderContext context) {
        if (context.isFaceCulled(cullFace)) return;
        QuadEmitter emitter = context.getEmitter();
        for (BakedQuad quad : ((BakedModel) this).getQuads(state, cullFace, randomSupplier.get())) {
            emitter.fromVanilla(quad, null, cullFace);
            emitter.emit();
        }
    }
}
