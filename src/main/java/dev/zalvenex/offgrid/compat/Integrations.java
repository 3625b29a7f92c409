/*
 * Keeps the mod ids used for compatibility checks and, at startup, hooks optional integrations
 * into the slab and blocklogging registries. Only the CLUTTER_NO_MORE id currently triggers
 * registration.
 */
package dev.zalvenex.offgrid.compat;

import dev.zalvenex.offgrid.compat.clutternomore.Blockloggables;
import dev.zalvenex.offgrid.compat.clutternomore.VerticalSlabs;
import dev.zalvenex.offgrid.platform.Services;
import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.Blocklogging;

public final class Integrations {
    public static final String CLUTTER_NO_MORE = "clutternomore";
    public static final String SABLE = "sable";
    public static final String QUARK = "quark";
    public static final String ADDITIONAL_PLACEMENTS = "additionalplacements";
    public static final String SNOW_REAL_MAGIC = "snowrealmagic";
    public static final String IRIS = "iris";
    public static final String OCULUS = "oculus";

    private Integrations() {
    }

    public static boolean isLoaded(String id) {
        return Services.PLATFORM.isModLoaded(id);
    }

    /**
     * When the CLUTTER_NO_MORE mod is present, this adds the VerticalSlabs family to MixedSlabs
     * and registers both Blockloggables predicates with Blocklogging. Otherwise it registers
     * nothing.
     */
    public static void init() {
        if (Services.PLATFORM.isModLoaded(CLUTTER_NO_MORE)) {
            MixedSlabs.addFamily(new VerticalSlabs());
            Blocklogging.addBlockloggable(Blockloggables::isBlockloggable);
            Blocklogging.addStepped(Blockloggables::isStepped);
        }
    }
}
