// Stand-in for Minecraft's ItemTransforms: how a model is placed when held or shown; the stand-in's models use none.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();

    protected ItemTransforms() {
    }
}
