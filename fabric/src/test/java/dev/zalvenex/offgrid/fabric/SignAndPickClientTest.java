/*
 * Starts one client for the whole class and shares it between both tests, with the client's
 * printed output captured in one static buffer. console resets that buffer, ticks before handling
 * each line and returns only the lines printed during the call. One test writes a sign overlay's
 * text through its editor, then sends an update for a second sign the player never opened. The
 * other test reads the "Picked" lines after picking a torch overlay and each half of a mixed slab.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.fabric.FabricClientMain;

/** Job 15's signs and job 14's pick on the Fabric client start: an overlay sign's editor, and picking overlays and slab halves. */
class SignAndPickClientTest {
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static StandInClient client;

    @BeforeAll
    static void join() {
        System.setProperty("fabric.stub.gameDir", FabricGame.newGameDir().toString());
        client = FabricClientMain.start(FabricGame.newGameDir().resolve("world"), new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    private List<String> console(String... lines) {
        // Resetting the buffer drops output from earlier calls and earlier tests, so only this
        // call's lines are returned.
        output.reset();
        for (String line : lines) {
            client.tick();
            client.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private String[] frontText(BlockPos host) {
        // The sign is read from the server's cell, not the client's, so the check sees what was
        // actually saved.
        Overlay overlay = Cells.overlays(client.server().overworld(), host).get(0);
        return ((SignBlockEntity) overlay.getBlockEntity()).getText(true);
    }

    @Test
    void anOverlaySignsTypedTextIsSavedOnlyForTheSignOpened() {
        console("player use minecraft:stone_slab 1 63 1 up", "player use minecraft:oak_sign 1 64 1 up 0.5 0.5 0.5", "sign Hello");
        BlockPos opened = new BlockPos(1, 64, 1);
        assertArrayEquals(new String[] {"Hello", "", "", ""}, frontText(opened));
        // The saved block entity tag's front_text holds the four lines as a list of strings.
        assertEquals("[\"Hello\",\"\",\"\",\"\"]", Cells.overlays(client.server().overworld(), opened).get(0).saveBlockEntity().get("front_text").toString());
        // a sign the player never opened, on another slab's top
        ServerLevel level = client.server().overworld();
        BlockPos other = new BlockPos(3, 64, 1);
        level.setBlockAndUpdate(other, Blocks.STONE_SLAB.defaultBlockState());
        // This sign is added directly on the server, so the client never opened an editor for it.
        Overlays.add(level, other, Blocks.OAK_SIGN.defaultBlockState(), new Vec3(0, 0.5, 0), null).materialize(level, other);
        // The server must ignore an update for a sign this player did not open, so its front text
        // stays four empty lines.
        client.minecraft().getConnection().send(new ServerboundSignUpdatePacket(other, true, "Not", "mine", "", ""));
        assertArrayEquals(new String[] {"", "", "", ""}, frontText(other));
    }

    @Test
    void pickingAnOverlayOrAMixedSlabsHalfGivesItsItem() {
        // The first pick's height of 0.6 is above the slab's top at 0.5 and hits the torch. The
        // cobblestone slab goes into the oak slab's top half, making a mixed slab. A pick on the
        // top face then gives the top half, and a pick on the north face at a height of 0.25 gives
        // the bottom half.
        List<String> printed = console("player use minecraft:stone_slab 5 63 5 up", "player use minecraft:torch 5 64 5 up 0.5 0.5 0.5",
                "player pick 5 64 5 up 0.5 0.6 0.5", "player use minecraft:oak_slab 7 63 7 up", "player use minecraft:cobblestone_slab 7 64 7 up 0.5 0.5 0.5",
                "player pick 7 64 7 up", "player pick 7 64 7 north 0.5 0.25 0");
        // Filtering on "Picked" drops the other printed lines, and the expected order follows the
        // order of the picks.
        assertEquals(List.of("Picked: 1 minecraft:torch", "Picked: 1 minecraft:cobblestone_slab", "Picked: 1 minecraft:oak_slab"),
                printed.stream().filter(line -> line.startsWith("Picked")).toList());
    }
}
