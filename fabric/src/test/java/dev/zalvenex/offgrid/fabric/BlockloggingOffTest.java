package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.zalvenex.offgrid.world.Cells;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 10 with its switch off: the fence goes where vanilla puts it. */
class BlockloggingOffTest {
    @Test
    void withBlockloggingOffAFenceStaysOutOfTheSlab() throws Exception {
        Path gameDir = FabricGame.newGameDir();
        Files.createDirectories(gameDir.resolve("config/offgrid"));
        Files.writeString(gameDir.resolve("config/offgrid/common.toml"), "blocklogging = false\n");
        FabricGame game = FabricGame.start(gameDir);
        game.console("player use minecraft:stone_slab 6 63 6 up", "player use minecraft:oak_fence 6 64 6 up 0.5 0.5 0.5");
        assertNull(Cells.get(game.server.overworld(), new BlockPos(6, 64, 6)));
        assertEquals(Blocks.OAK_FENCE, game.server.overworld().getBlockState(new BlockPos(6, 65, 6)).getBlock());
    }
}
