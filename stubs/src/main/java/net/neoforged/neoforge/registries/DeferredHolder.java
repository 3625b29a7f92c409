// Stand-in for NeoForge's DeferredHolder: a registry entry by id, filled once its registry's RegisterEvent has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private final Registry<R> registry;

    DeferredHolder(Registry<R> registry, ResourceKey<R> key) {
        this.registry = registry;
        this.key = key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Looks the value up in the registry at every call, where NeoForge binds and keeps a
        // holder.
        T value = (T) this.registry.get(this.key.location());
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + this.key);
        return value;
    }

    public ResourceLocation getId() {
        return this.key.location();
    }
}
