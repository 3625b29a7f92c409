// Stand-in for FML's FMLPaths: the game folder, from the system property fml.stub.gameDir (else the working folder),
// and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    public Path get() {
        Path game = Path.of(System.getProperty("fml.stub.gameDir", ".")).toAbsolutePath().normalize();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
