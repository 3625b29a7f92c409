// The stand-in Fabric data generation run: starts the mods, then runs their fabric-datagen entrypoints, writing the
// generated data under the folder given (default src/main/resources). Run with the stand-in jar as -javaagent.
package standin.fabric;

import java.nio.file.Path;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.loader.api.FabricLoader;

import standin.server.StandInServer;

public final class FabricDataGenMain {
    private FabricDataGenMain() {
    }

    public static void main(String[] args) {
        Path output = Path.of(args.length > 0 ? args[0] : "src/main/resources");
        StandInServer.startGame(new FabricServerMain());
        for (DataGeneratorEntrypoint entrypoint : FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
            FabricDataGenerator generator = new FabricDataGenerator(new FabricDataOutput(output));
            entrypoint.onInitializeDataGenerator(generator);
            generator.run();
        }
        System.out.println("Data written to " + output.toAbsolutePath());
    }
}
