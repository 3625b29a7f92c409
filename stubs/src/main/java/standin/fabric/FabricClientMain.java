// The stand-in Fabric client's start: Fabric Loader's client side (the main, then the client entrypoints, and the
// Fabric API client networking) on the stand-in client, joined to an integrated stand-in server in the same process.
// Run with the stand-in jar as -javaagent and -Dfabric.stub.side=client, so the client mixins apply too.
// Arguments: the world folder (default "world"). The console is standard input.
package standin.fabric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.client.ClientHooks;
import standin.client.StandInClient;
import standin.server.StandInServer;

public final class FabricClientMain implements ClientHooks {
    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        StandInClient client = start(world, System.out);
        System.out.println("Done! The stand-in Fabric client joined its integrated server; type commands, player use/break, or frame");
        client.runConsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Starts the integrated server of the world and joins it with the client. */
    public static StandInClient start(Path world, java.io.PrintStream out) {
        StandInClient client = new StandInClient(new StandInServer(world, new FabricServerMain(), out), new FabricClientMain(), out);
        client.start();
        return client;
    }

    @Override
    public void initializeClient() {
        // Fabric API's renderer registers itself before the mods' client side starts
        RendererAccess.INSTANCE.registerRenderer(new IndigoStandIn());
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
    }

    @Override
    public void connect(Consumer<CustomPacketPayload> toServer) {
        ClientPlayNetworking.setConnection(toServer);
    }

    @Override
    public void receive(CustomPacketPayload payload) {
        ClientPlayNetworking.receive(payload);
    }
}
