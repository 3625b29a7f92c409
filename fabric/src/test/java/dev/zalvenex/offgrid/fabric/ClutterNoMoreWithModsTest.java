package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.clutternomore.block.VerticalSlabBlock;

import org.junit.jupiter.api.Test;

/** Job 19, with Clutter No More present: its mixin applies. */
class ClutterNoMoreWithModsTest {
    @Test
    void theMixinOfAPresentModApplies() {
        FabricGame.start();
        assertTrue(MixinConditionTest.mixedIn(VerticalSlabBlock.class, "offgrid$mergeDifferentVerticalSlab"));
    }
}
