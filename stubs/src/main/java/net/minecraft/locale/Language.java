// Stand-in for Minecraft's Language: the en_us translations of every mod on the class path, and %s formatting.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class Language {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static volatile Language instance;
    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    /**
     * Loaded once on the first call and never replaced, whereas Minecraft swaps the instance
     * through Language.inject when the language changes.
     */
    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = load();
                language = instance;
            }
        }
        return language;
    }

    /** Reads assets/<namespace>/lang/en_us.json from the class path for every namespace the registries hold. */
    private static Language load() {
        Set<String> namespaces = new TreeSet<>();
        namespaces.add(ResourceLocation.DEFAULT_NAMESPACE);
        for (MappedRegistry<?> registry : BuiltInRegistries.all()) {
            registry.keySet().forEach(id -> namespaces.add(id.getNamespace()));
        }
        Map<String, String> translations = new HashMap<>();
        try {
            for (String namespace : namespaces) {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) read(files.nextElement(), translations);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Language(translations);
    }

    private static void read(URL file, Map<String, String> into) {
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            json.entrySet().forEach(e -> into.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getOrDefault(String key) {
        return this.translations.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return this.translations.containsKey(key);
    }

    /** Fills %s, %d and %n$s with the arguments, components read as their text. */
    public String format(String key, Object... args) {
        String pattern = getOrDefault(key);
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if ("%".equals(matcher.group(2))) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // A missing argument becomes an empty string and %d is filled like %s, while
                // Minecraft's translatable components reject both.
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
