// Stand-in for Fabric API's ColorProviderRegistry: the tint providers mods register for their blocks.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public interface ColorProviderRegistry<T, Provider> {
    ColorProviderRegistry<Block, BlockColor> BLOCK = new Registered<>();

    @SuppressWarnings("unchecked")
    void register(Provider provider, T... objects);

    @Nullable
    Provider get(T object);

    /** The providers kept by object. */
    final class Registered<T, Provider> implements ColorProviderRegistry<T, Provider> {
        /**
         * Providers stay in this map only; Fabric API also hands block providers to the game's
         * BlockColors.
         */
        private final Map<T, Provider> providers = new ConcurrentHashMap<>();

        private Registered() {
        }

        @Override
        @SafeVarargs
        public final void register(Provider provider, T... objects) {
            for (T object : objects) this.providers.put(object, provider);
        }

        @Override
        @Nullable
        public Provider get(T object) {
            return this.providers.get(object);
        }
    }
}
