package dev.zalvenex.offgrid.neoforge;

import dev.zalvenex.offgrid.platform.condition.ConditionalMixinPlugin;

public class NeoForgeMixinPlugin extends ConditionalMixinPlugin {
    @Override
    protected java.util.Set<String> findModIds() {
        java.util.Set<String> ids = new java.util.HashSet<>();
        // The loading mod list is read because mixin plugins run before mods are constructed.
        for (net.neoforged.fml.loading.moddiscovery.ModInfo mod : net.neoforged.fml.loading.FMLLoader.getLoadingModList().getMods()) ids.add(mod.getModId());
        return ids;
    }

    @Override
    protected boolean isDevelopmentEnvironment() {
        // Development means any environment that is not production.
        return !net.neoforged.fml.loading.FMLLoader.isProduction();
    }
}
