// Stand-in for Minecraft's ModelResourceLocation: a model's id and variant, such as a block id and its state's properties.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    @Override
    public String toString() {
        return this.id + "#" + this.variant;
    }
}
