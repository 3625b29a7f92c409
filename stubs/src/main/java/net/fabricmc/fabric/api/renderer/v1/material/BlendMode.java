// Stand-in for Fabric API's BlendMode: a quad's blending, one per chunk render layer, or the block's own by default.
package net.fabricmc.fabric.api.renderer.v1.material;

import net.minecraft.client.renderer.RenderType;

import org.jetbrains.annotations.Nullable;

public enum BlendMode {
    DEFAULT(null),
    SOLID(RenderType.solid()),
    CUTOUT_MIPPED(RenderType.cutoutMipped()),
    CUTOUT(RenderType.cutout()),
    TRANSLUCENT(RenderType.translucent());

    @Nullable
    public final RenderType blockRenderLayer;

    BlendMode(@Nullable RenderType blockRenderLayer) {
        this.blockRenderLayer = blockRenderLayer;
    }

    public static BlendMode fromRenderLayer(@Nullable RenderType renderLayer) {
        for (BlendMode mode : values()) {
            if (mode.blockRenderLayer == renderLayer) return mode;
        }
        return DEFAULT;
    }
}
