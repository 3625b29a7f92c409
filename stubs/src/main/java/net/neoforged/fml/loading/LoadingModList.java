// Stand-in for FML's LoadingModList: the mods being loaded: each modId of the META-INF/neoforge.mods.toml files on the
// class path, the game and NeoForge, and the ids the system property fml.stub.mods names (comma-separated) for other
// mods whose stand-ins are on the class path.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.moddiscovery.ModInfo;

public class LoadingModList {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static LoadingModList instance;
    private final List<ModInfo> mods = new ArrayList<>();

    private LoadingModList(Set<String> ids) {
        for (String id : ids) this.mods.add(new ModInfo(id));
    }

    static synchronized LoadingModList get() {
        if (instance == null) {
            Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
            try {
                Enumeration<URL> files = LoadingModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        while (matcher.find()) ids.add(matcher.group(1));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (String id : System.getProperty("fml.stub.mods", "").split(",")) {
                if (!id.isBlank()) ids.add(id.trim());
            }
            instance = new LoadingModList(ids);
        }
        return instance;
    }

    public List<ModInfo> getMods() {
        return this.mods;
    }
}
