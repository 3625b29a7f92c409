// The stand-in NeoForge client's start: FML's client side (the mods' client classes, constructed with the rest, and the
// client events of the mod bus) and NeoForge's client networking, on the stand-in client joined to an integrated
// stand-in server in the same process. Run with the stand-in jar as -javaagent and -Dfml.stub.side=client, so the
// client mixins apply too. Arguments: the world folder (default "world"). The console is standard input.
package standin.neoforge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import standin.client.ClientHooks;
import standin.client.StandInClient;
import standin.server.StandInServer;

public final class NeoForgeClientMain implements ClientHooks {
    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        StandInClient client = start(world, System.out);
        System.out.println("Done! The stand-in NeoForge client joined its integrated server; type commands, player use/break, or frame");
        client.runConsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Starts the integrated server of the world and joins it with the client. */
    public static StandInClient start(Path world, PrintStream out) {
        StandInClient client = new StandInClient(new StandInServer(world, new NeoForgeServerMain(), out), new NeoForgeClientMain(), out);
        client.start();
        return client;
    }

    /** The mods' client classes were made with the others; their tint providers are asked for now. */
    @Override
    public void initializeClient() {
        ModLoader.postModBus(new RegisterColorHandlersEvent.Block(Minecraft.getInstance().getBlockColors()));
    }

    @Override
    public void connect(Consumer<CustomPacketPayload> toServer) {
        NetworkRegistry.connect(toServer);
    }

    @Override
    public void receive(CustomPacketPayload payload) {
        NetworkRegistry.handle(payload, () -> Minecraft.getInstance().player, false);
    }
}
