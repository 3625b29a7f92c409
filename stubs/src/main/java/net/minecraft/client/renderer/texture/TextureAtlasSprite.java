// Stand-in for Minecraft's TextureAtlasSprite: a named texture's cell in an atlas, as texture coordinates.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, int atlasWidth, int atlasHeight, int x, int y, int width, int height) {
        this.atlasLocation = atlasLocation;
        this.name = name;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + width) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + height) / atlasHeight;
    }

    public ResourceLocation atlasLocation() {
        return this.atlasLocation;
    }

    public float getU0() {
        return this.u0;
    }

    public float getU1() {
        return this.u1;
    }

    public float getV0() {
        return this.v0;
    }

    public float getV1() {
        return this.v1;
    }

    /** The atlas u at a fraction (0 to 1) of the sprite's width. */
    public float getU(float fraction) {
        return this.u0 + (this.u1 - this.u0) * fraction;
    }

    /** The atlas v at a fraction (0 to 1) of the sprite's height. */
    public float getV(float fraction) {
        return this.v0 + (this.v1 - this.v0) * fraction;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{name='" + this.name + "', u0=" + this.u0 + ", u1=" + this.u1 + ", v0=" + this.v0 + ", v1=" + this.v1 + "}";
    }
}
