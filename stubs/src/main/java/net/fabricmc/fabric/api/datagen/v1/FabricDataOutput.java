// Stand-in for Fabric API's FabricDataOutput: a mod's generated pack folder.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;

import net.minecraft.data.PackOutput;

public class FabricDataOutput extends PackOutput {
    public FabricDataOutput(Path outputFolder) {
        super(outputFolder);
    }
}
