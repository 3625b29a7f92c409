// Stand-in for Minecraft's TextureAtlas: places each texture asked for in the next free 16 by 16 cell of a square atlas.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int CELL = 16;
    private static final int SIZE = 4096;
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> texturesByName = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return this.location;
    }

    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        // Any unknown name gets a new 16 by 16 cell here; Minecraft's atlas gives its missing
        // sprite instead.
        return this.texturesByName.computeIfAbsent(name, key -> {
            int index = this.texturesByName.size();
            int perRow = SIZE / CELL;
            return new TextureAtlasSprite(this.location, key, SIZE, SIZE, index % perRow * CELL, index / perRow * CELL, CELL, CELL);
        });
    }
}
