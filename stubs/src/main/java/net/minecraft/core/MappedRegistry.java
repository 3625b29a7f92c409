// Stand-in for Minecraft's MappedRegistry: a registry kept in maps, with tags bound from loaded data.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return this.key;
    }

    @Override
    public synchronized Holder.Reference<T> registerValue(ResourceKey<T> key, T value) {
        // Only the id is checked for duplicates, and nothing ever freezes this registry, unlike
        // Minecraft's, which also rejects a value registered twice and refuses new entries once
        // frozen.
        if (this.byId.containsKey(key.location())) throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        this.byId.put(key.location(), holder);
        this.byValue.put(value, holder);
        this.byNumber.add(value);
        return holder;
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = this.byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(this.byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : this.byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(this.byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return this.byId.containsKey(id);
    }

    @Override
    public int getId(@Nullable T value) {
        // The index comes from a linear scan of the list by equals, where Minecraft keeps a map
        // keyed by each value's identity; both give -1 for an unregistered value.
        return this.byNumber.indexOf(value);
    }

    @Override
    @Nullable
    public T byId(int id) {
        return id >= 0 && id < this.byNumber.size() ? this.byNumber.get(id) : null;
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = this.byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    public Set<ResourceLocation> keySet() {
        return this.byId.keySet();
    }

    /** Replaces every tag of this registry with the given contents. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> contents) {
        this.tags.clear();
        this.tags.putAll(contents);
        Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new IdentityHashMap<>();
        for (Holder.Reference<T> holder : this.byId.values()) byHolder.put(holder, new HashSet<>());
        contents.forEach((tag, holders) -> {
            for (Holder<T> holder : holders) {
                if (holder instanceof Holder.Reference<T> reference && byHolder.containsKey(reference)) byHolder.get(reference).add(tag);
            }
        });
        byHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return this.tags.keySet().stream();
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return this.tags.getOrDefault(tag, List.of());
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(this.byNumber).iterator();
    }
}
