/*
 * Hooks the first Map.entrySet call in method_60904, where the started layers are read, and first
 * lets OverlayGeometry.render draw for the section. The section position's method_19767 value is
 * passed in. Layers are requested through the shadowed method_60903 using the same startedLayers
 * map and buffer builder pack that the section itself uses.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.client.OverlayGeometry;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_1921;
import net.minecraft.class_287;
import net.minecraft.class_4076;
import net.minecraft.class_750;
import net.minecraft.class_853;
import net.minecraft.class_9810;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Renders overlay geometry into the section's layer builders before the started layers are
 * collected.
 */
@Mixin(class_9810.class)
public abstract class SectionCompilerMixin {

    @Shadow
    protected abstract class_287 method_60903(Map<class_1921, class_287> startedLayers, class_750 sectionBufferBuilderPack, class_1921 layer);

    @WrapOperation(method = "method_60904", at = @At(value = "INVOKE", target = "Ljava/util/Map;entrySet()Ljava/util/Set;", ordinal = 0))
    private Set<Map.Entry<class_1921, class_287>> offgrid$compileOverlays(Map<class_1921, class_287> startedLayers, Operation<Set<Map.Entry<class_1921, class_287>>> original, @Local(argsOnly = true) class_4076 sectionPos, @Local(argsOnly = true) class_853 level, @Local(argsOnly = true) class_750 sectionBufferBuilderPack) {
        OverlayGeometry.render(level, sectionPos.method_19767(), layer -> method_60903(startedLayers, sectionBufferBuilderPack, layer));
        // The original entrySet call runs only after the overlay has rendered, so the set it
        // returns is read from the map after any layer requests the overlay made.
        return original.call(startedLayers);
    }
}
