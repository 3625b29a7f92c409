// Stand-in for FML's ModList: the loaded mods, by id.
package net.neoforged.fml;

import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        for (ModInfo mod : FMLLoader.getLoadingModList().getMods()) {
            if (mod.getModId().equals(modId)) return true;
        }
        return false;
    }
}
