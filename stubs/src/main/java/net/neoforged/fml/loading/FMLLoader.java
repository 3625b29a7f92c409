// Stand-in for FML's FMLLoader: the list of mods being loaded, and whether this is a production game.
package net.neoforged.fml.loading;

public final class FMLLoader {
    private FMLLoader() {
    }

    public static LoadingModList getLoadingModList() {
        return LoadingModList.get();
    }

    public static boolean isProduction() {
        return FMLEnvironment.production;
    }
}
