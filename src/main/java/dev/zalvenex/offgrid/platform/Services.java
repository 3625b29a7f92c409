/*
 * Loads the loader's Platform implementation, named by the services entry in the loader's jar.
 */
package dev.zalvenex.offgrid.platform;

import java.util.ServiceLoader;

public final class Services {
    /**
     * Loaded once, the first time this class is touched. It must not read OffgridConfig, which
     * asks this class for the config directory while it initialises.
     */
    public static final Platform PLATFORM = load(Platform.class);

    private Services() {
    }

    private static <T> T load(Class<T> type) {
        return ServiceLoader.load(type, Services.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No " + type.getName() + " service is installed"));
    }
}
