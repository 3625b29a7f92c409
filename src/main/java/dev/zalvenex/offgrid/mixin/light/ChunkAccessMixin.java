/*
 * Adds overlay cells to the callback that lists a chunk's light sources, after the original
 * listing has finished. Each cell with light above zero is reported at its unpacked position as
 * the default state of class_2246.field_31037 with its class_6089.field_31187 property set to the
 * cell's light.
 */
package dev.zalvenex.offgrid.mixin.light;

import dev.zalvenex.offgrid.platform.Services;
import dev.zalvenex.offgrid.world.OffgridChunk;

import java.util.function.BiConsumer;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2818;
import net.minecraft.class_6089;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports emitting overlay cells as light blocks to the light source scan. */
@Mixin(class_2791.class)
public abstract class ChunkAccessMixin {

    @Inject(method = "method_51524", at = @At("TAIL"))
    private void offgrid$overlayLightSources(BiConsumer<class_2338, class_2680> output, CallbackInfo ci) {
        // Only class_2818 instances are looked up for offgrid chunk data; any other chunk type
        // keeps the original listing alone.
        if (!((Object) this instanceof class_2818 chunk)) return;
        OffgridChunk data = Services.PLATFORM.getChunkData(chunk);
        if (data == null) return;
        // Cell keys are packed block positions, which class_2338.method_10092 unpacks; cells with
        // light 0 add no source.
        for (var entry : data.getCells().long2ObjectEntrySet()) {
            int light = entry.getValue().light();
            if (light > 0) {
                output.accept(class_2338.method_10092(entry.getLongKey()),
                        class_2246.field_31037.method_9564().method_11657(class_6089.field_31187, light));
            }
        }
    }
}
