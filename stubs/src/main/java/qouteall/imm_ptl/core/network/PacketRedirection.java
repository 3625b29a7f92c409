// Stand-in for Immersive Portals' PacketRedirection: marks the packets sent while it runs as being about another dimension.
package qouteall.imm_ptl.core.network;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class PacketRedirection {
    private static final ThreadLocal<ResourceKey<Level>> REDIRECT = new ThreadLocal<>();

    private PacketRedirection() {
    }

    public static void withForceRedirect(ServerLevel level, Runnable send) {
        ResourceKey<Level> previous = REDIRECT.get();
        REDIRECT.set(level.dimension());
        try {
            send.run();
        } finally {
            REDIRECT.set(previous);
        }
    }

    /** The dimension packets sent now are redirected to, if any. */
    @Nullable
    public static ResourceKey<Level> getForceRedirectDimension() {
        return REDIRECT.get();
    }
}
