/*
 * Hooks the first Map.entrySet call in compile, where the started layers are read, and first
 * lets OverlayGeometry.render draw for the section. The section position's origin value is
 * passed in. Layers are requested through the shadowed getOrBeginLayer using the same startedLayers
 * map and buffer builder pack that the section itself uses.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.client.OverlayGeometry;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;
import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.core.SectionPos;
import net.minecraft.client.renderer.SectionBufferBuilderPack;
import net.minecraft.client.renderer.chunk.RenderChunkRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Renders overlay geometry into the section's layer builders before the started layers are
 * collected.
 */
@Mixin(SectionCompiler.class)
public abstract class SectionCompilerMixin {

    @Shadow
    protected abstract BufferBuilder getOrBeginLayer(Map<RenderType, BufferBuilder> startedLayers, SectionBufferBuilderPack sectionBufferBuilderPack, RenderType layer);

    @WrapOperation(method = "compile", at = @At(value = "INVOKE", target = "Ljava/util/Map;entrySet()Ljava/util/Set;", ordinal = 0))
    private Set<Map.Entry<RenderType, BufferBuilder>> offgrid$compileOverlays(Map<RenderType, BufferBuilder> startedLayers, Operation<Set<Map.Entry<RenderType, BufferBuilder>>> original, @Local(argsOnly = true) SectionPos sectionPos, @Local(argsOnly = true) RenderChunkRegion level, @Local(argsOnly = true) SectionBufferBuilderPack sectionBufferBuilderPack) {
        OverlayGeometry.render(level, sectionPos.origin(), layer -> getOrBeginLayer(startedLayers, sectionBufferBuilderPack, layer));
        // The original entrySet call runs only after the overlay has rendered, so the set it
        // returns is read from the map after any layer requests the overlay made.
        return original.call(startedLayers);
    }
}
