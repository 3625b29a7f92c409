package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

import org.junit.jupiter.api.Test;

/** Job 20 on NeoForge, with ScalableLux (Starlight's engine) present: its block light engine lights a glowing overlay. */
class StarlightWithModsTest {
    @Test
    void itsEngineLightsAGlowingOverlay() {
        NeoForgeGame game = NeoForgeGame.start();
        game.console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5");
        assertEquals(13, game.server.overworld().getBrightness(LightLayer.BLOCK, new BlockPos(4, 64, 3)));
    }
}
