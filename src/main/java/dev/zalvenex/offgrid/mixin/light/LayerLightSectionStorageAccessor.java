/*
 * Exposes class_3560.method_51548 as an invoker taking a packed section position, which
 * BlockLightEngineMixin calls to check a section before raising emission.
 */
package dev.zalvenex.offgrid.mixin.light;

import net.minecraft.class_3560;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_3560.class)
public interface LayerLightSectionStorageAccessor {

    @Invoker("method_51548")
    boolean offgrid$lightOnInSection(long sectionPos);
}
