package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import ca.spottedleaf.starlight.common.light.BlockStarLightEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;

import org.junit.jupiter.api.Test;

/** Job 20 on NeoForge, with ScalableLux (Starlight's engine) present: its block light engine, in the game's place, lights a glowing overlay. */
class StarlightWithModsTest {
    @Test
    void itsEngineLightsAGlowingOverlay() {
        NeoForgeGame game = NeoForgeGame.start();
        game.console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5");
        ServerLevel level = game.server.overworld();
        // the light comes from Starlight's engine, which sees the overlay's light only through the hook on its emission lookups
        assertInstanceOf(BlockStarLightEngine.class, level.getChunkSource().getLightEngine().getLayerListener(LightLayer.BLOCK));
        assertEquals(13, level.getBrightness(LightLayer.BLOCK, new BlockPos(4, 64, 3)));
    }
}
