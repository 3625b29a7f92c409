// The stand-in hosts' Java agent: applies the mods' mixin configs to the stand-ins and the mods as their classes load,
// with the served Mixin and MixinExtras, as the loaders do. The configs are those the mod metadata on the class path
// lists: fabric.mod.json "mixins", or the [[mixins]] of META-INF/neoforge.mods.toml. The side comes from the system
// property fabric.stub.side, or fml.stub.side (server or client).
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** Packages whose classes are never mixin targets: the JDK and the libraries the hosts run on. */
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "com/llamalad7/",
            "org/objectweb/", "com/google/", "it/unimi/", "io/netty/", "org/slf4j/", "org/junit/", "org/opentest4j/", "org/apiguardian/",
            "org/apache/", "org/jetbrains/", "org/joml/", "net/neoforged/bus/", "standin/launch/"};
    private static final Pattern TOML_MIXIN = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static boolean isClient() {
        return "client".equalsIgnoreCase(System.getProperty("fabric.stub.side", System.getProperty("fml.stub.side", "server")));
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        for (String config : configs()) Mixins.addConfiguration(config);
        transformer = StandInMixinService.transformerFactory().createTransformer();
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || redefined != null || skipped(name)) return null;
                String dotted = name.replace('/', '.');
                try {
                    byte[] transformed = transformer.transformClassBytes(dotted, dotted, bytes);
                    return transformed == bytes ? null : transformed;
                } catch (Throwable e) {
                    // The JVM drops what a transformer throws, so the failure is told here.
                    System.err.println("Could not apply the mixins of " + dotted + ": " + e);
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The mixin configs every mod on the class path lists, for this side. */
    static List<String> configs() {
        List<String> configs = new ArrayList<>();
        for (URL file : resources("fabric.mod.json")) {
            try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (!json.has("mixins")) continue;
                for (JsonElement entry : json.getAsJsonArray("mixins")) {
                    if (entry.isJsonPrimitive()) {
                        configs.add(entry.getAsString());
                    } else {
                        JsonObject object = entry.getAsJsonObject();
                        String environment = object.has("environment") ? object.get("environment").getAsString() : "*";
                        if ("*".equals(environment) || environment.equalsIgnoreCase(isClient() ? "client" : "server")) configs.add(object.get("config").getAsString());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (URL file : resources("META-INF/neoforge.mods.toml")) {
            try (InputStream in = file.openStream()) {
                // Any line that sets config is taken, inside a [[mixins]] table or not, where
                // NeoForge parses the TOML and takes only the config of each [[mixins]] entry.
                Matcher matcher = TOML_MIXIN.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) configs.add(matcher.group(1));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return configs;
    }

    private static List<URL> resources(String name) {
        try {
            List<URL> found = new ArrayList<>();
            Enumeration<URL> urls = MixinAgent.class.getClassLoader().getResources(name);
            while (urls.hasMoreElements()) found.add(urls.nextElement());
            return found;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
