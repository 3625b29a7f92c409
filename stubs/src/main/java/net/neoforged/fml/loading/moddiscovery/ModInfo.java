// Stand-in for FML's ModInfo: one mod found while loading.
package net.neoforged.fml.loading.moddiscovery;

public class ModInfo {
    private final String modId;

    public ModInfo(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return this.modId;
    }
}
