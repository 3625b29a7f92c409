// Stand-in for Minecraft's PaintingTextureManager: the paintings atlas: a sprite per variant's texture, and the back.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.PaintingVariant;

/**
 * Makes its atlas when constructed, not on resource reload as Minecraft's does.
 */
public class PaintingTextureManager {
    public static final ResourceLocation LOCATION = ResourceLocation.withDefaultNamespace("textures/atlas/paintings.png");
    private static final ResourceLocation BACK_SPRITE_LOCATION = ResourceLocation.withDefaultNamespace("back");
    private final TextureAtlas atlas = new TextureAtlas(LOCATION);

    public TextureAtlasSprite get(PaintingVariant variant) {
        return this.atlas.getSprite(variant.assetId());
    }

    public TextureAtlasSprite getBackSprite() {
        return this.atlas.getSprite(BACK_SPRITE_LOCATION);
    }
}
