// Which loader's changes the stand-in game code carries: NeoForge patches the game, so where it calls its block
// extensions in place of vanilla's code, the stand-in does so only while a NeoForge host runs it. Likewise other mods
// whose mixins replace a part of the game: the stand-in game calls them there only while they are present.
package standin.launch;

import java.util.function.Predicate;

public final class Patched {
    /** Set by the stand-in FML when it loads the mods. */
    public static boolean neoForge;
    /** Immersive Portals sends the players their chunks; set by the hosts when it is present. */
    public static boolean immersivePortals;
    /** Resourceful Lib draws its own highlight of the block aimed at; set by the hosts when it is present. */
    public static boolean resourcefulLib;
    /** Lithium sweeps the blocks a box collides with; set by the hosts when it is present. */
    public static boolean lithium;
    /** Moonrise lights blocks with its own engine; set by the hosts when it is present. */
    public static boolean moonrise;
    /** Starlight, or ScalableLux which keeps its engine, lights blocks with its own engine; set by the hosts when present. */
    public static boolean starlight;
    /** Sodium builds the client's section geometry; set by the hosts when it is present. */
    public static boolean sodium;

    private Patched() {
    }

    /** Notes which of those mods the host's mod list holds. */
    public static void mods(Predicate<String> loaded) {
        immersivePortals = loaded.test("imm_ptl_core") || loaded.test("immersive_portals") || loaded.test("immersive_portals_core");
        resourcefulLib = loaded.test("resourcefullib");
        lithium = loaded.test("lithium");
        moonrise = loaded.test("moonrise");
        starlight = loaded.test("starlight") || loaded.test("scalablelux");
        sodium = loaded.test("sodium");
    }
}
