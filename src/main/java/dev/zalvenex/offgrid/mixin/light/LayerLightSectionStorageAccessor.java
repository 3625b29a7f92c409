/*
 * Exposes LayerLightSectionStorage.lightOnInSection as an invoker taking a packed section position, which
 * BlockLightEngineMixin calls to check a section before raising emission.
 */
package dev.zalvenex.offgrid.mixin.light;

import net.minecraft.world.level.lighting.LayerLightSectionStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LayerLightSectionStorage.class)
public interface LayerLightSectionStorageAccessor {

    @Invoker("lightOnInSection")
    boolean offgrid$lightOnInSection(long sectionPos);
}
