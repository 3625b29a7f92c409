// Stand-in for Minecraft's Registry: values by id, with their holders and tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T>, HolderLookup.RegistryLookup<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    @Nullable
    T get(@Nullable ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    int getId(@Nullable T value);

    @Nullable
    T byId(int id);

    Holder<T> wrapAsHolder(T value);

    Stream<TagKey<T>> getTagNames();

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /**
     * Registration is declared on Registry itself here; in Minecraft, Registry is read-only and
     * adding entries goes through WritableRegistry.
     */
    Holder.Reference<T> registerValue(ResourceKey<T> key, T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerValue(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }
}
