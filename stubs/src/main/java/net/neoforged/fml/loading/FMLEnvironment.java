// Stand-in for FML's FMLEnvironment: the side this game runs as, from the system property fml.stub.side (server or
// client), and whether it runs outside a development environment.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = "client".equalsIgnoreCase(System.getProperty("fml.stub.side", "server")) ? Dist.CLIENT : Dist.DEDICATED_SERVER;
    public static final boolean production = true;

    private FMLEnvironment() {
    }
}
