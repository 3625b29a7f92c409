/*
 * Starts one game whose config file turns off blocklogging and any-face paintings. Through console
 * commands, it checks that a fence used on a slab's top lands in the block above rather than in an
 * off-grid cell, and that a painting used on a floor adds nothing.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.world.Cells;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 10 and 13 with their switches off: the fence goes where vanilla puts it, and paintings keep to walls. */
class SwitchesOffTest {
    /**
     * Shared by both tests, so each works at its own spot (6,64,6 and 0,63,0) in the one world.
     */
    private static FabricGame game;

    @BeforeAll
    static void startWithSwitchesOff() throws Exception {
        Path gameDir = FabricGame.newGameDir();
        Files.createDirectories(gameDir.resolve("config/offgrid"));
        // Written before start, so the game comes up with both switches already off.
        Files.writeString(gameDir.resolve("config/offgrid/common.toml"), "blocklogging = false\nany_face_paintings = false\n");
        game = FabricGame.start(gameDir);
    }

    @Test
    void withBlockloggingOffAFenceStaysOutOfTheSlab() {
        game.console("player use minecraft:stone_slab 6 63 6 up", "player use minecraft:oak_fence 6 64 6 up 0.5 0.5 0.5");
        assertNull(Cells.get(game.server.overworld(), new BlockPos(6, 64, 6)));
        assertEquals(Blocks.OAK_FENCE, game.server.overworld().getBlockState(new BlockPos(6, 65, 6)).getBlock());
    }

    @Test
    void withAnyFacePaintingsOffNoPaintingHangsOnAFloor() {
        List<String> printed = game.console("player use minecraft:painting 0 63 0 up");
        // Printed lines that begin with "+" report something added, as the "+ item" and "+
        // minecraft:painting" lines elsewhere show, so none here means no painting appeared.
        assertTrue(printed.stream().noneMatch(line -> line.startsWith("+")), String.join("\n", printed));
    }
}
