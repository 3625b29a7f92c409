// Stand-in for NeoForge's DeferredRegister: entries of one registry a mod declares ahead, registered when the mod bus
// posts that registry's RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(this.namespace, name);
        // A repeated name silently replaces its supplier, where NeoForge throws on a duplicate
        // registration.
        this.entries.put(id, supplier);
        return new DeferredHolder<>(this.registry, ResourceKey.create(this.registry.key(), id));
    }

    public void register(IEventBus bus) {
        // A second call adds a second listener, where NeoForge throws instead.
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(this.registry.key())) return;
        this.entries.forEach((id, supplier) -> event.register(this.registry.key(), id, supplier::get));
    }
}
