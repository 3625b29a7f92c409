// Which loader's changes the stand-in game code carries: NeoForge patches the game, so where it calls its block
// extensions in place of vanilla's code, the stand-in does so only while a NeoForge host runs it.
package standin.launch;

public final class Patched {
    /** Set by the stand-in FML when it loads the mods. */
    public static boolean neoForge;

    private Patched() {
    }
}
