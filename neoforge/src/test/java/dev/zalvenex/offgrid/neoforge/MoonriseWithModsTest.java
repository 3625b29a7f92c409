package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import ca.spottedleaf.moonrise.patches.starlight.light.BlockStarLightEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;

import org.junit.jupiter.api.Test;

/** Job 20 on NeoForge, with Moonrise present: its block light engine, in the game's place, lights an overlay that gives off light. */
class MoonriseWithModsTest {
    @Test
    void itsEngineLightsAGlowingOverlay() {
        NeoForgeGame game = NeoForgeGame.start();
        game.console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5");
        ServerLevel level = game.server.overworld();
        // the light comes from Moonrise's engine, which sees the overlay only through its sources and NeoForge hook
        assertInstanceOf(BlockStarLightEngine.class, level.getChunkSource().getLightEngine().getLayerListener(LightLayer.BLOCK));
        assertEquals(14, level.getBrightness(LightLayer.BLOCK, new BlockPos(3, 64, 3)));
    }
}
