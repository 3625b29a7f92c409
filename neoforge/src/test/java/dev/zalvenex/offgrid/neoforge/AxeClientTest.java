/*
 * Starts a NeoForge client with its own world and uses a waxed exposed cut copper slab on the
 * upper half of a waxed cut copper slab, so the two share one mixed slab block. It then uses an
 * iron axe on the top half and reads the result from both the server's and the client's level.
 */
package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.neoforge.NeoForgeClientMain;

/** Job 14 on the NeoForge client start: an axe asks the mixed slab's getToolModifiedState, which unwaxes the aimed half. */
class AxeClientTest {
    @Test
    void anAxeUnwaxesOnlyTheAimedHalf() {
        System.setProperty("fml.stub.gameDir", NeoForgeGame.newGameDir().toString());
        StandInClient client = NeoForgeClientMain.start(NeoForgeGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        for (String line : new String[] {"player use minecraft:waxed_cut_copper_slab 1 63 1 up",
                "player use minecraft:waxed_exposed_cut_copper_slab 1 64 1 up 0.5 0.5 0.5", "player use minecraft:iron_axe 1 64 1 up"}) {
            // A tick comes before each line, so the earlier command has been processed before the
            // next one is handled.
            client.tick();
            client.handle(line);
        }
        // Both sides must agree: the first half keeps its wax, while the second loses only its wax
        // and keeps its exposed stage.
        for (Level level : new Level[] {client.server().overworld(), client.minecraft().level}) {
            MixedSlabBlockEntity slab = (MixedSlabBlockEntity) level.getBlockEntity(new BlockPos(1, 64, 1));
            assertEquals(Blocks.WAXED_CUT_COPPER_SLAB, slab.getFirst().getBlock());
            assertEquals(Blocks.EXPOSED_CUT_COPPER_SLAB, slab.getSecond().getBlock());
        }
    }
}
