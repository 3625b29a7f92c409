// Stand-in for Minecraft's TagLoader: reads every data/<ns>/tags/<registry>/**.json on the class path, resolves
// nested tags and binds the result to the registries. A tag with a missing required entry does not load; missing
// optional entries are skipped, as in the game.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("TagLoader");

    private TagLoader() {
    }

    /** Loads the tags of every built-in registry from the class path and binds them. */
    public static void loadAndBindAll() {
        Map<String, String> files = readTagFiles();
        for (MappedRegistry<?> registry : BuiltInRegistries.all()) bind(registry, files);
    }

    private static <T> void bind(MappedRegistry<T> registry, Map<String, String> files) {
        String folder = "tags/" + registry.key().location().getPath() + "/";
        Map<ResourceLocation, List<TagEntry>> raw = new LinkedHashMap<>();
        files.forEach((path, text) -> {
            String[] parts = path.split("/", 3);
            if (parts.length < 3 || !parts[2].startsWith(folder) || !parts[2].endsWith(".json")) return;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[2].substring(folder.length(), parts[2].length() - 5));
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            List<TagEntry> entries = raw.computeIfAbsent(id, k -> new ArrayList<>());
            if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
            for (JsonElement value : json.getAsJsonArray("values")) entries.add(TagEntry.fromJson(value));
        });
        Map<ResourceLocation, List<Holder<T>>> resolved = new HashMap<>();
        for (ResourceLocation id : raw.keySet()) resolve(registry, raw, id, resolved, new HashSet<>());
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        resolved.forEach((id, holders) -> {
            if (holders != null) tags.put(TagKey.create(registry.key(), id), holders);
        });
        registry.bindTags(tags);
    }

    /** The members of a tag, or null when a required entry is missing. */
    private static <T> List<Holder<T>> resolve(MappedRegistry<T> registry, Map<ResourceLocation, List<TagEntry>> raw,
                                               ResourceLocation id, Map<ResourceLocation, List<Holder<T>>> resolved, Set<ResourceLocation> visiting) {
        if (resolved.containsKey(id)) return resolved.get(id);
        if (!visiting.add(id)) {
            LOGGER.error("Tag {} of {} refers to itself", id, registry.key().location());
            return null;
        }
        List<Holder<T>> members = new ArrayList<>();
        for (TagEntry entry : raw.getOrDefault(id, List.of())) {
            if (entry.tag()) {
                List<Holder<T>> nested = raw.containsKey(entry.id()) ? resolve(registry, raw, entry.id(), resolved, visiting) : null;
                if (nested == null) {
                    if (!entry.required()) continue;
                    LOGGER.error("Tag {} of {} is not loaded: it needs tag #{}", id, registry.key().location(), entry.id());
                    members = null;
                    break;
                }
                for (Holder<T> holder : nested) if (!members.contains(holder)) members.add(holder);
            } else {
                Optional<? extends Holder<T>> holder = registry.getHolder(entry.id());
                if (holder.isEmpty()) {
                    if (!entry.required()) continue;
                    LOGGER.error("Tag {} of {} is not loaded: it needs {}", id, registry.key().location(), entry.id());
                    members = null;
                    break;
                }
                if (!members.contains(holder.get())) members.add(holder.get());
            }
        }
        visiting.remove(id);
        resolved.put(id, members);
        return members;
    }

    /** Every data/<ns>/tags/... file on the class path, by its path from "data/"; files of one path merge in order. */
    private static Map<String, String> readTagFiles() {
        Map<String, String> files = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = TagLoader.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().toList()) {
                            if (!entry.isDirectory() && entry.getName().startsWith("data/") && entry.getName().contains("/tags/")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    merge(files, entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                                }
                            }
                        }
                    }
                } else {
                    Path base = Path.of(root.toURI()).getParent();
                    try (Stream<Path> walk = Files.walk(base.resolve("data"))) {
                        for (Path file : walk.filter(Files::isRegularFile).toList()) {
                            String name = base.relativize(file).toString().replace('\\', '/');
                            if (name.contains("/tags/")) merge(files, name, Files.readString(file));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }

    /** Files of the same path from several places add their values together. */
    private static void merge(Map<String, String> files, String name, String text) {
        files.merge(name, text, (first, second) -> {
            JsonObject merged = JsonParser.parseString(first).getAsJsonObject();
            JsonObject next = JsonParser.parseString(second).getAsJsonObject();
            if (next.has("replace") && next.get("replace").getAsBoolean()) return second;
            merged.getAsJsonArray("values").addAll(next.getAsJsonArray("values"));
            return merged.toString();
        });
    }
}
