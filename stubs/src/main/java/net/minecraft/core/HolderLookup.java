// Stand-in for Minecraft's HolderLookup: registry lookups, and the provider that hands them out.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    /** Hands out the lookup of each registry; RegistryAccess is the one the stand-in hands out. */
    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);

        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
