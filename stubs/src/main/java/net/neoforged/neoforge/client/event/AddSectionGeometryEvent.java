// Stand-in for NeoForge's AddSectionGeometryEvent: posted on the game bus while a chunk section's geometry is built,
// for mods to add renderers that draw more into the section's buffers.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public class AddSectionGeometryEvent extends Event {
    private final BlockPos sectionOrigin;
    private final Level level;
    private final List<AdditionalSectionRenderer> renderers = new ArrayList<>();

    public AddSectionGeometryEvent(BlockPos sectionOrigin, Level level) {
        this.sectionOrigin = sectionOrigin;
        this.level = level;
    }

    public BlockPos getSectionOrigin() {
        return this.sectionOrigin;
    }

    public Level getLevel() {
        return this.level;
    }

    public void addRenderer(AdditionalSectionRenderer renderer) {
        this.renderers.add(renderer);
    }

    public List<AdditionalSectionRenderer> getAdditionalRenderers() {
        return this.renderers;
    }

    @FunctionalInterface
    public interface AdditionalSectionRenderer {
        void render(SectionRenderingContext context);
    }

    /** The section's buffers by render type, the region it is built from, and the pose at its origin. */
    public static final class SectionRenderingContext {
        private final Function<RenderType, VertexConsumer> buffers;
        private final BlockAndTintGetter region;
        private final PoseStack poseStack;

        public SectionRenderingContext(Function<RenderType, VertexConsumer> buffers, BlockAndTintGetter region, PoseStack poseStack) {
            this.buffers = buffers;
            this.region = region;
            this.poseStack = poseStack;
        }

        public VertexConsumer getOrCreateChunkBuffer(RenderType type) {
            return this.buffers.apply(type);
        }

        public BlockAndTintGetter getRegion() {
            return this.region;
        }

        public PoseStack getPoseStack() {
            return this.poseStack;
        }
    }
}
