/*
 * Supplies the conditional mixin plugin with the id of each mod in the loader's loading list. It
 * reports a development environment whenever the loader is not in production.
 */
package dev.zalvenex.offgrid.neoforge;

import dev.zalvenex.offgrid.platform.condition.ConditionalMixinPlugin;

import java.util.HashSet;
import java.util.Set;

import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

public class NeoForgeMixinPlugin extends ConditionalMixinPlugin {
    @Override
    protected Set<String> findModIds() {
        Set<String> ids = new HashSet<>();
        for (ModInfo mod : FMLLoader.getLoadingModList().getMods()) ids.add(mod.getModId());
        return ids;
    }

    @Override
    protected boolean isDevelopmentEnvironment() {
        return !FMLLoader.isProduction();
    }
}
