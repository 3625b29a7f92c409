// Stand-in for Minecraft's PackOutput: the folder a generated pack is written to.
package net.minecraft.data;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }

    public Path getOutputFolder() {
        return this.outputFolder;
    }

    /** The file of an id under data/<namespace>/<kind>/<path>.json. */
    public Path json(String kind, ResourceLocation id) {
        return this.outputFolder.resolve("data").resolve(id.getNamespace()).resolve(kind).resolve(id.getPath() + ".json");
    }
}
