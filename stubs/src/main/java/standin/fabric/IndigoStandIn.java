// Stand-in for Fabric API's default renderer (Indigo), registered at the Fabric client's start: materials by blend mode,
// and models that are no plain vanilla models drawn through their emitBlockQuads. Each emitted quad passes the context's
// transforms, then is written to the block's buffer, tinted by the block colours of the block drawn at its colour index
// and lit from beside its cull face. The material's blend mode does not pick another buffer here.
package standin.fabric;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode;
import net.fabricmc.fabric.api.renderer.v1.material.MaterialFinder;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class IndigoStandIn implements Renderer {
    @Override
    public MaterialFinder materialFinder() {
        // Only the blend mode is kept, where Indigo's material finder also holds settings such as
        // emissive and ambient occlusion.
        return new MaterialFinder() {
            private BlendMode blendMode = BlendMode.DEFAULT;

            @Override
            public MaterialFinder blendMode(BlendMode blendMode) {
                this.blendMode = blendMode;
                return this;
            }

            @Override
            public RenderMaterial find() {
                return new Material(this.blendMode);
            }
        };
    }

    private record Material(BlendMode blendMode) implements RenderMaterial {
    }

    /** Draws the model of a block at its position, as ModelBlockRenderer would for a vanilla model. */
    public void tesselate(BlockColors colors, BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                          VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int packedOverlay) {
        Context context = new Context(colors, level, state, pos, poseStack.last(), consumer, checkSides, packedOverlay);
        BufferBuilder.drawing(pos, state);
        model.emitBlockQuads(level, state, pos, () -> {
            random.setSeed(seed);
            return random;
        }, context);
        BufferBuilder.drawing(null, null);
    }

    private static final class Context implements RenderContext {
        private final BlockColors colors;
        private final BlockAndTintGetter level;
        private final BlockState state;
        private final BlockPos pos;
        private final PoseStack.Pose pose;
        private final VertexConsumer consumer;
        private final boolean checkSides;
        private final int packedOverlay;
        private final Deque<QuadTransform> transforms = new ArrayDeque<>();
        private final Emitter emitter = new Emitter();

        Context(BlockColors colors, BlockAndTintGetter level, BlockState state, BlockPos pos, PoseStack.Pose pose, VertexConsumer consumer,
                boolean checkSides, int packedOverlay) {
            this.colors = colors;
            this.level = level;
            this.state = state;
            this.pos = pos;
            this.pose = pose;
            this.consumer = consumer;
            this.checkSides = checkSides;
            this.packedOverlay = packedOverlay;
        }

        @Override
        public QuadEmitter getEmitter() {
            return this.emitter;
        }

        @Override
        public boolean isFaceCulled(@Nullable Direction face) {
            return face != null && this.checkSides && !Block.shouldRenderFace(this.state, this.level, this.pos, face, this.pos.relative(face));
        }

        @Override
        public void pushTransform(QuadTransform transform) {
            this.transforms.push(transform);
        }

        @Override
        public void popTransform() {
            this.transforms.pop();
        }

        /** The quad passes every transform, the last pushed first; a dropped or culled one is not drawn. */
        private void draw(Emitter quad) {
            for (QuadTransform transform : this.transforms) {
                if (!transform.transform(quad)) return;
            }
            if (isFaceCulled(quad.cullFace)) return;
            float red = 1.0F, green = 1.0F, blue = 1.0F;
            if (quad.colorIndex >= 0) {
                int color = this.colors.getColor(this.state, this.level, this.pos, quad.colorIndex);
                red = (color >> 16 & 0xFF) / 255.0F;
                green = (color >> 8 & 0xFF) / 255.0F;
                blue = (color & 0xFF) / 255.0F;
            }
            BlockPos lightPos = quad.cullFace == null ? this.pos : this.pos.relative(quad.cullFace);
            // Light is always flat, one packed value for the whole quad with no ambient occlusion,
            // unlike Indigo, which lights smoothly when the game's ambient occlusion is on and the
            // model asks for it.
            this.consumer.putBulkData(this.pose, quad.quad, red, green, blue, 1.0F, LevelRenderer.getLightColor(this.level, this.state, lightPos), this.packedOverlay);
        }

        private final class Emitter implements QuadEmitter {
            private BakedQuad quad;
            @Nullable
            private RenderMaterial material;
            private int colorIndex = -1;
            @Nullable
            private Direction cullFace;

            @Override
            public QuadEmitter fromVanilla(BakedQuad quad, @Nullable RenderMaterial material, @Nullable Direction cullFace) {
                this.quad = quad;
                this.material = material;
                this.colorIndex = quad.getTintIndex();
                this.cullFace = cullFace;
                return this;
            }

            @Override
            public QuadEmitter emit() {
                // The emitter keeps its quad, material, colour index and cull face after emit,
                // where Fabric API's emit resets the emitter to its defaults.
                draw(this);
                return this;
            }

            @Override
            @Nullable
            public RenderMaterial material() {
                return this.material;
            }

            @Override
            public MutableQuadView material(@Nullable RenderMaterial material) {
                this.material = material;
                return this;
            }

            @Override
            public int colorIndex() {
                return this.colorIndex;
            }

            @Override
            public MutableQuadView colorIndex(int colorIndex) {
                this.colorIndex = colorIndex;
                return this;
            }
        }
    }
}
