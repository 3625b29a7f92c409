package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

import org.junit.jupiter.api.Test;

/** Job 20 on NeoForge, with Moonrise present: its block light engine lights an overlay that gives off light. */
class MoonriseWithModsTest {
    @Test
    void itsEngineLightsAGlowingOverlay() {
        NeoForgeGame game = NeoForgeGame.start();
        game.console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5");
        assertEquals(14, game.server.overworld().getBrightness(LightLayer.BLOCK, new BlockPos(3, 64, 3)));
    }
}
