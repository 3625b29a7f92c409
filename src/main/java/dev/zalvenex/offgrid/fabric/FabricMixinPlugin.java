/*
 * Answers ConditionalMixinPlugin's two questions from Fabric Loader: the ids of all loaded mods,
 * and whether the game runs in a development environment.
 */
package dev.zalvenex.offgrid.fabric;

import dev.zalvenex.offgrid.platform.condition.ConditionalMixinPlugin;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class FabricMixinPlugin extends ConditionalMixinPlugin {
    @Override
    protected Set<String> findModIds() {
        // A fresh set is built on each call from each mod container's metadata id.
        Set<String> ids = new HashSet<>();
        // Fabric Loader knows every mod before mixins apply, so its list is complete here.
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) ids.add(mod.getMetadata().getId());
        return ids;
    }

    @Override
    protected boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }
}
