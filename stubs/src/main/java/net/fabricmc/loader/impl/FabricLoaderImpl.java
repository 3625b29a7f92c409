// Stand-in for Fabric Loader itself: reads every fabric.mod.json on the class path, adds the mod ids it is told are
// present (system property fabric.stub.mods, comma-separated), and makes the entrypoints those files name.
// The side comes from fabric.stub.side (server or client), the game folder from fabric.stub.gameDir (else the working
// folder), and the development flag from fabric.development, as Fabric Loader reads it.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private final Map<String, Mod> mods = new LinkedHashMap<>();

    private FabricLoaderImpl() {
        try {
            Enumeration<URL> files = FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    Mod mod = new Mod(json.get("id").getAsString(), json);
                    this.mods.put(mod.id, mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String id : System.getProperty("fabric.stub.mods", "").split(",")) {
            String trimmed = id.trim();
            if (!trimmed.isEmpty()) this.mods.putIfAbsent(trimmed, new Mod(trimmed, new JsonObject()));
        }
    }

    @Override
    public Path getGameDir() {
        // Read on every call, so a changed property moves the folder; Fabric Loader fixes it at
        // launch.
        return Path.of(System.getProperty("fabric.stub.gameDir", System.getProperty("user.dir"))).toAbsolutePath();
    }

    @Override
    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    @Override
    public boolean isModLoaded(String id) {
        // Only mods found or named in the property count; Fabric Loader also lists built-in mods
        // such as minecraft and java.
        return this.mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(this.mods.get(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return List.copyOf(this.mods.values());
    }

    @Override
    public EnvType getEnvironmentType() {
        return EnvType.valueOf(System.getProperty("fabric.stub.side", "server").toUpperCase(Locale.ROOT));
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    /** Makes an instance of each class the mods name for the entrypoint, in mod order. */
    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (Mod mod : this.mods.values()) {
            JsonObject all = mod.json.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) continue;
            for (JsonElement element : all.getAsJsonArray(key)) {
                String name = element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString();
                try {
                    // Each call makes fresh instances by the no-argument constructor; Fabric
                    // Loader makes each once, reuses it, and also takes field and method
                    // references, which fail here.
                    Class<?> clazz = Class.forName(name, true, FabricLoaderImpl.class.getClassLoader());
                    entrypoints.add(type.cast(clazz.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + name + " of " + mod.id, e);
                }
            }
        }
        return entrypoints;
    }

    private record Mod(String id, JsonObject json) implements ModContainer {
        @Override
        public net.fabricmc.loader.api.metadata.ModMetadata getMetadata() {
            return this::id;
        }
    }
}
