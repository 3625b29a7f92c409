/*
 * Runs the datagen entrypoint into a temporary folder. It checks that the entrypoint writes
 * exactly seven files, each identical to the copy under ../src/main/resources, and that two tags
 * include others by reference. It then starts a game and checks that sample blocks carry each tag.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.OffgridTags;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.fabric.FabricDataGenMain;

/** Job 18: the datagen entrypoint writes the tags both jars ship, and the running game reads them. */
class DataGenTest {
    @Test
    void theGeneratedTagsAreTheShippedOnesAndTheGameReadsThem() throws Exception {
        Path generated = FabricGame.newGameDir();
        FabricDataGenMain.main(new String[] {generated.toString()});
        // This relative path is resolved against the working directory when the test runs.
        Path shipped = Path.of("../src/main/resources");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(generated.resolve("data"))) {
            // Paths are made relative to the output root so the same path finds the shipped copy;
            // sorting only fixes the order.
            files = walk.filter(Files::isRegularFile).map(generated::relativize).sorted().toList();
        }
        assertEquals(7, files.size());
        // The file path is the failure message, so a mismatch names the file.
        for (Path file : files) assertEquals(Files.readString(shipped.resolve(file)), Files.readString(generated.resolve(file)), file.toString());
        // can_offset includes can_overlay, which includes can_blocklog. That chain is why the
        // fence below carries both CAN_BLOCKLOG and CAN_OFFSET.
        assertTrue(Files.readString(generated.resolve("data/offgrid/tags/block/can_offset.json")).contains("\"#offgrid:can_overlay\""));
        assertTrue(Files.readString(generated.resolve("data/offgrid/tags/block/can_overlay.json")).contains("\"#offgrid:can_blocklog\""));

        FabricGame.start();
        assertTrue(Blocks.OAK_FENCE.defaultBlockState().is(OffgridTags.CAN_BLOCKLOG));
        assertTrue(Blocks.OAK_FENCE.defaultBlockState().is(OffgridTags.CAN_OFFSET));
        assertTrue(Blocks.TORCH.defaultBlockState().is(OffgridTags.CAN_OVERLAY));
        assertTrue(Blocks.WALL_TORCH.defaultBlockState().is(OffgridTags.FACING_ATTACHING));
        assertTrue(Blocks.STONE_SLAB.defaultBlockState().is(OffgridTags.BLOCKLOGGABLE));
        assertTrue(Blocks.WHITE_CARPET.defaultBlockState().is(OffgridTags.LAYERS));
        // Stone carries none of the tags, showing CAN_OFFSET is not simply every block.
        assertFalse(Blocks.STONE.defaultBlockState().is(OffgridTags.CAN_OFFSET));
    }
}
