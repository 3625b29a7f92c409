// The stand-in FML's mod loading: finds the @Mod classes of the mods whose META-INF/neoforge.mods.toml is on the class
// path (their classes are read with ASM, not loaded, so the mixins still apply when they load), constructs those for
// this side, each mod with its own mod bus on the served event bus library, then posts the registry and payload
// events on the mod buses. Once per process.
package standin.neoforge;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import standin.launch.OtherMods;
import standin.launch.Patched;

/**
 * After the mods are constructed, their buses get only RegisterEvent and
 * RegisterPayloadHandlersEvent. NeoForge's FML also posts its lifecycle events on them, such as
 * FMLCommonSetupEvent and FMLLoadCompleteEvent, and none of those are posted here.
 */
public final class ModLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final Map<String, IEventBus> BUSES = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoader() {
    }

    /** Constructs the mods for this side, then posts RegisterEvent for every registry and the payload registration. */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        Patched.neoForge = true;
        Patched.mods(net.neoforged.fml.ModList.get()::isLoaded);
        OtherMods.start(FMLLoader.getLoadingModList().getMods().stream().map(ModInfo::getModId).toList());
        for (ModClass mod : modClasses()) {
            if (mod.dists().contains(FMLEnvironment.dist)) construct(mod);
        }
        List<net.minecraft.core.Registry<?>> registries = new ArrayList<>(BuiltInRegistries.all());
        registries.add(NeoForgeRegistries.ATTACHMENT_TYPES);
        for (net.minecraft.core.Registry<?> registry : registries) postModBus(new RegisterEvent(registry.key(), registry));
        postModBus(new RegisterPayloadHandlersEvent());
    }

    /** Posts the event on every mod's bus. */
    public static void postModBus(Event event) {
        for (IEventBus bus : BUSES.values()) bus.post(event);
    }

    private static void construct(ModClass mod) {
        IEventBus bus = BUSES.computeIfAbsent(mod.id(), id -> BusBuilder.builder().build());
        try {
            Class<?> type = Class.forName(mod.className());
            // Only the first public constructor is used, and only IEventBus and Dist parameters
            // are filled. A mod whose constructor also asks for its ModContainer therefore fails
            // here, while NeoForge's FML supplies a ModContainer too.
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] arguments = new Object[constructor.getParameterCount()];
            Class<?>[] parameters = constructor.getParameterTypes();
            for (int i = 0; i < arguments.length; i++) {
                if (parameters[i] == IEventBus.class) arguments[i] = bus;
                else if (parameters[i] == Dist.class) arguments[i] = FMLEnvironment.dist;
                else throw new IllegalStateException("Cannot construct " + type + ": no " + parameters[i]);
            }
            constructor.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + mod.id(), e);
        }
    }

    private record ModClass(String id, String className, List<Dist> dists) {
    }

    /** Every class annotated @Mod in the jars and folders that hold a META-INF/neoforge.mods.toml. */
    private static List<ModClass> modClasses() {
        List<ModClass> mods = new ArrayList<>();
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                if (toml.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            if (entry.getName().endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    read(in.readAllBytes(), mods);
                                }
                            }
                        }
                    }
                } else {
                    Path root = Path.of(toml.toURI()).getParent().getParent();
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) read(Files.readAllBytes(file), mods);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return mods;
    }

    private static void read(byte[] bytes, List<ModClass> mods) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (node.visibleAnnotations == null) return;
        for (AnnotationNode annotation : node.visibleAnnotations) {
            if (!annotation.desc.equals(MOD)) continue;
            String id = null;
            List<Dist> dists = List.of(Dist.values());
            for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                Object value = annotation.values.get(i + 1);
                if (annotation.values.get(i).equals("value")) id = (String) value;
                if (annotation.values.get(i).equals("dist")) {
                    List<Dist> named = new ArrayList<>();
                    for (Object entry : (List<?>) value) named.add(Dist.valueOf(((String[]) entry)[1]));
                    dists = named;
                }
            }
            mods.add(new ModClass(id, node.name.replace('/', '.'), dists));
        }
    }
}
