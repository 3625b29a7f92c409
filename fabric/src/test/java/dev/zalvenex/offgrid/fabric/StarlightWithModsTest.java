package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import ca.spottedleaf.starlight.common.light.BlockStarLightEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

import org.junit.jupiter.api.Test;

/** Job 20, with ScalableLux (Starlight's engine) present: its block light engine lights glowing overlays and takes their light back. */
class StarlightWithModsTest {
    private static int light(FabricGame game, int x, int y, int z) {
        return game.server.overworld().getBrightness(LightLayer.BLOCK, new BlockPos(x, y, z));
    }

    @Test
    void itsEngineLightsGlowingOverlaysAndTakesTheirLightBack() {
        FabricGame game = FabricGame.start();
        game.console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5",
                "player use minecraft:stone_slab 5 63 3 up", "player use minecraft:redstone_torch 5 64 3 up 0.5 0.5 0.5");
        assertInstanceOf(BlockStarLightEngine.class, game.server.overworld().getChunkSource().getLightEngine().getLayerListener(LightLayer.BLOCK));
        // lit where they were placed
        assertEquals(14, light(game, 3, 64, 3));
        game.server.stop();
        // on the next start, from their chunk's light sources
        FabricGame again = FabricGame.start(game.gameDir);
        assertEquals(14, light(again, 3, 64, 3));
        assertEquals(12, light(again, 5, 64, 3));
        // the torch's light taken back; the redstone torch's own stays
        again.console("offgrid clear 3 64 3");
        assertEquals(7, light(again, 5, 64, 3));
        assertEquals(6, light(again, 4, 64, 3));
    }
}
