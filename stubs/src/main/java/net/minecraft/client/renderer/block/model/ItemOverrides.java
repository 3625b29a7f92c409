// Stand-in for Minecraft's ItemOverrides: a model's item-dependent replacements; the stand-in's models have none.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();

    protected ItemOverrides() {
    }
}
