package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 20 on NeoForge, with Gallery present: a painting used on a floor is left to offgrid, which hangs it flat. */
class GalleryWithModsTest {
    @Test
    void aPaintingOnAFloorIsHungOnceByOffgridNotByGallery() {
        List<String> printed = NeoForgeGame.start().console("player use minecraft:painting 0 63 0 up");
        List<String> added = printed.stream().filter(line -> line.startsWith("+")).toList();
        assertEquals(1, added.size(), String.join("\n", printed));
        assertTrue(added.get(0).startsWith("+ minecraft:painting at 0.5, 64.03125, 0.5 facing up offgrid:face"), added.get(0));
    }
}
