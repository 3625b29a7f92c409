/*
 * Writes a config file holding only layering = false and starts a game on its folder. It then
 * checks three things: the file is rewritten with all six switches in a fixed order, the loaded
 * config holds the false value, and a joining player is sent the settings. The settings are found
 * by searching the packets the player's connection recorded as sent.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zalvenex.offgrid.OffgridConfig;
import dev.zalvenex.offgrid.OffgridSettings;
import dev.zalvenex.offgrid.network.OffgridPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

import org.junit.jupiter.api.Test;

/** Job 3: the six switches are read from config/offgrid/common.toml at start and synced to a joining player. */
class ConfigTest {
    @Test
    void aChangedSwitchIsReadAtStartAndSentToJoiningPlayers() throws Exception {
        Path gameDir = FabricGame.newGameDir();
        Path file = gameDir.resolve("config/offgrid/common.toml");
        Files.createDirectories(file.getParent());
        // Only one key is written; the five missing ones must come back filled in as true.
        Files.writeString(file, "layering = false\n");

        FabricGame game = FabricGame.start(gameDir);

        assertEquals(List.of("offsetting = true", "overlaying = true", "blocklogging = true", "layering = false",
                "surface_attaching = true", "any_face_paintings = true"), Files.readAllLines(file));
        assertEquals(false, OffgridConfig.get().layering.value());

        game.console("player join");
        // Keeps the custom-payload packets, unwraps each OffgridPayload to its value, and takes
        // the first OffgridSettings. orElseThrow fails the test if none was sent.
        OffgridSettings sent = game.server.getPlayer().connection.getConnection().getSent().stream()
                .filter(packet -> packet instanceof ClientboundCustomPayloadPacket)
                .map(packet -> ((OffgridPayload<?>) ((ClientboundCustomPayloadPacket) packet).payload()).value())
                .filter(OffgridSettings.class::isInstance).map(OffgridSettings.class::cast)
                .findFirst().orElseThrow();
        assertEquals(new OffgridSettings(true, true, true, true, true, false), sent);
    }
}
