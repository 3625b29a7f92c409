package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.fabric.FabricClientMain;

/** Jobs 12, 13 and 17 on the client: a floor painting drawn flat, a frame at its surface offset, both kept in the world; a frame on a fence overlay over a slab is kept; a frame falls with its overlay. */
class HangingEntitiesClientTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private List<String> console(StandInClient client, String... lines) {
        this.output.reset();
        for (String line : lines) {
            client.tick();
            client.handle(line);
        }
        return this.output.toString(StandardCharsets.UTF_8).lines().toList();
    }

    @Test
    void aFloorPaintingIsDrawnFlatAndItAndAFrameOnASlabAreBackAfterASecondStartAndAFrameOnAFenceOverASlabIsKeptAndAFrameFallsWithItsOverlay() {
        System.setProperty("fabric.stub.gameDir", FabricGame.newGameDir().toString());
        Path world = FabricGame.newGameDir().resolve("world");
        PrintStream out = new PrintStream(this.output, true, StandardCharsets.UTF_8);
        StandInClient client = FabricClientMain.start(world, out);
        List<String> drawn = List.of(
                "  minecraft:painting at 0.5, 64.03125, 0.5 facing up offgrid:face \"up\" offgrid:top \"south\": 6 quad(s) from y 64.000 to 64.063",
                "  minecraft:item_frame at 3.5, 64.53125, 0.5 facing up offgrid:surface_offset [0.0d,-0.5d,0.0d]: 2 quad(s) from y 64.500 to 64.563");
        List<String> first = console(client, "player use minecraft:painting 0 63 0 up", "player use minecraft:stone_slab 3 63 0 up",
                "player use minecraft:item_frame 3 64 0 up 0.5 0.5 0.5", "player use minecraft:stone 2 63 1 up", "frame");
        assertTrue(first.containsAll(drawn), String.join("\n", first));
        client.server().stop();

        StandInClient second = FabricClientMain.start(world, out);
        List<String> again = console(second, "player use minecraft:stone 2 64 1 up", "frame");
        assertTrue(again.containsAll(drawn), String.join("\n", again));

        // a frame hung from the client on a fence overlay over a bottom slab is mounted clear of the slab and kept
        List<String> onFence = console(second, "player use minecraft:stone_slab 9 63 9 up", "player use minecraft:oak_fence 9 64 9 up 0.5 0.5 0.5",
                "player use minecraft:item_frame 9 64 9 north 0.5 0.75 0.375", "player use minecraft:stone 9 63 7 up", "frame");
        assertTrue(onFence.contains("  minecraft:item_frame at 9.5, 64.875, 9.34375 facing north offgrid:surface_offset [0.0d,0.375d,0.375d]: 2 quad(s) from y 64.500 to 65.250"),
                String.join("\n", onFence));

        // a frame on a carpet that a top slab placed into its space keeps as an overlay falls when the carpet is broken
        String frameDrawn = "  minecraft:item_frame at 6.5, 64.09375, 6.5 facing up";
        List<String> mounted = console(second, "player use minecraft:white_carpet 6 63 6 up", "player use minecraft:item_frame 6 64 6 up 0.5 0.0625 0.5",
                "player use minecraft:stone 7 63 6 up", "player use minecraft:stone_slab 7 64 6 west 0.0 0.75 0.5", "frame");
        assertTrue(mounted.stream().anyMatch(line -> line.startsWith(frameDrawn)), String.join("\n", mounted));
        List<String> broken = console(second, "player break 6 64 6 north 0.5 0.03 0.0", "player use minecraft:stone 6 63 4 up", "frame");
        assertTrue(broken.contains("+ item 1 minecraft:item_frame at 6.5, 64.09375, 6.5") && broken.stream().noneMatch(line -> line.startsWith(frameDrawn)),
                String.join("\n", broken));
    }
}
