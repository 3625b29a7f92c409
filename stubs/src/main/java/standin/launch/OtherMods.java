// The hosts' part for the other mods told present: each one whose stand-in has a start, named in the stand-ins'
// standin-mods.properties (mod id = a class with a static init()), is started as its loader would start it.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Properties;

public final class OtherMods {
    private OtherMods() {
    }

    public static void start(Collection<String> present) {
        Properties starts = new Properties();
        try (InputStream in = OtherMods.class.getResourceAsStream("/standin-mods.properties")) {
            if (in != null) starts.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String id : present) {
            String start = starts.getProperty(id);
            if (start == null) continue;
            try {
                Class.forName(start).getMethod("init").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not start the stand-in of " + id, e);
            }
        }
    }
}
