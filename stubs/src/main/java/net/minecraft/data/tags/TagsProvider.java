// Stand-in for Minecraft's TagsProvider: writes the tags a provider fills, as data/<ns>/tags/<registry>/<path>.json.
package net.minecraft.data.tags;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagBuilder;
import net.minecraft.tags.TagEntry;
import net.minecraft.tags.TagKey;

public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput output;
    protected final ResourceKey<? extends Registry<T>> registryKey;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    protected final Map<TagKey<T>, TagBuilder> builders = new LinkedHashMap<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        this.output = output;
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
    }

    protected abstract void addTags(HolderLookup.Provider registries);

    protected TagBuilder getOrCreateRawBuilder(TagKey<T> tag) {
        return this.builders.computeIfAbsent(tag, key -> TagBuilder.create());
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return this.lookupProvider.thenAccept(registries -> {
            this.builders.clear();
            addTags(registries);
            // The folder takes the registry's path alone, whereas Minecraft also puts the
            // namespace in it for registries outside minecraft.
            String kind = "tags/" + this.registryKey.location().getPath();
            this.builders.forEach((tag, builder) -> {
                JsonArray values = new JsonArray();
                // Entries are written unchecked, while Minecraft's provider fails when an element
                // or tag they name cannot be found.
                for (TagEntry entry : builder.build()) values.add(entry.toJson());
                JsonObject json = new JsonObject();
                json.add("values", values);
                String text = new GsonBuilder().setPrettyPrinting().create().toJson(json) + "\n";
                try {
                    cache.writeIfNeeded(this.output.json(kind, tag.location()), text.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        });
    }

    @Override
    public String getName() {
        return "Tags for " + this.registryKey.location();
    }
}
