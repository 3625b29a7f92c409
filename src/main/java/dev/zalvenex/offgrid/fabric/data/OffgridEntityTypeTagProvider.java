/*
 * Marks three photograph-frame entity types as surface-attaching, using optional entries so the
 * tag still loads without the mod that defines them.
 */
package dev.zalvenex.offgrid.fabric.data;

import dev.zalvenex.offgrid.OffgridTags;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.HolderLookup;

public final class OffgridEntityTypeTagProvider extends FabricTagProvider.EntityTypeTagProvider {

    public OffgridEntityTypeTagProvider(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void addTags(HolderLookup.Provider registries) {
        for (String id : new String[]{"exposure:photograph_frame", "exposure:glass_photograph_frame",
                "exposure:glow_photograph_frame"}) {
            // getOrCreateTagBuilder returns the same builder on each pass, so the loop accumulates
            // all three ids in one tag.
            getOrCreateTagBuilder(OffgridTags.SURFACE_ATTACHING).addOptional(ResourceLocation.parse(id));
        }
    }
}
