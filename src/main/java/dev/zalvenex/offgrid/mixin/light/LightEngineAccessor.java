/*
 * Gives mixin code read access to a light engine's chunk source and its section storage;
 * BlockLightEngineMixin casts the engine to this interface to reach both.
 */
package dev.zalvenex.offgrid.mixin.light;

import net.minecraft.class_2823;
import net.minecraft.class_3558;
import net.minecraft.class_3560;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3558.class)
public interface LightEngineAccessor {

    @Accessor("field_15795")
    class_2823 offgrid$getChunkSource();

    @Accessor("field_15793")
    class_3560<?> offgrid$getStorage();
}
