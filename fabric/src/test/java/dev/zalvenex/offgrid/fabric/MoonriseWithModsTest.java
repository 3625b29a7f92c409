package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import ca.spottedleaf.moonrise.patches.starlight.light.BlockStarLightEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;

import org.junit.jupiter.api.Test;

/** Job 20, with Moonrise present: its block light engine lights an overlay that gives off light. */
class MoonriseWithModsTest {
    @Test
    void itsEngineLightsAGlowingOverlay() {
        FabricGame game = FabricGame.start();
        game.console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5");
        ServerLevel level = game.server.overworld();
        assertInstanceOf(BlockStarLightEngine.class, level.getChunkSource().getLightEngine().getLayerListener(LightLayer.BLOCK));
        // the torch on the slab gives off 14, one less a block away
        assertEquals(14, level.getBrightness(LightLayer.BLOCK, new BlockPos(3, 64, 3)));
        assertEquals(13, level.getBrightness(LightLayer.BLOCK, new BlockPos(4, 64, 3)));
    }
}
