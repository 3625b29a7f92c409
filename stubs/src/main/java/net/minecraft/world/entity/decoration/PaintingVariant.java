// Stand-in for Minecraft's PaintingVariant: a painting's size in blocks and its texture.
package net.minecraft.world.entity.decoration;

import net.minecraft.resources.ResourceLocation;

public record PaintingVariant(int width, int height, ResourceLocation assetId) {
}
