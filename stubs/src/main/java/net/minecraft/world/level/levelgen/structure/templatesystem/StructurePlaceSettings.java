// Stand-in for Minecraft's StructurePlaceSettings: how a template is placed: mirrored, rotated, clipped, processed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike the game's settings, these hold no rotation pivot, ignore-entities flag or random source.
 */
public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    @Nullable
    private BoundingBox boundingBox;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings setMirror(Mirror mirror) { this.mirror = mirror; return this; }
    public StructurePlaceSettings setRotation(Rotation rotation) { this.rotation = rotation; return this; }
    public StructurePlaceSettings setBoundingBox(@Nullable BoundingBox box) { this.boundingBox = box; return this; }
    public StructurePlaceSettings addProcessor(StructureProcessor processor) { this.processors.add(processor); return this; }

    public Mirror getMirror() { return this.mirror; }
    public Rotation getRotation() { return this.rotation; }
    @Nullable public BoundingBox getBoundingBox() { return this.boundingBox; }
    public List<StructureProcessor> getProcessors() { return this.processors; }
}
