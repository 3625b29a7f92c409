/*
 * Starts a game so the mixins are applied, then tells whether each mixin was merged into its
 * target class by looking for its handler among the class's methods.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.clutternomore.block.VerticalSlabBlock;

import java.util.Arrays;

import net.minecraft.world.level.block.FireBlock;

import org.junit.jupiter.api.Test;

/** Job 19: the Fabric start's ConditionalMixinPlugin skips mixins whose mods are absent. */
class MixinConditionTest {
    static boolean mixedIn(Class<?> target, String handler) {
        // Handler names are matched by suffix, as Mixin may add a prefix to handlers it merges.
        return Arrays.stream(target.getDeclaredMethods()).anyMatch(method -> method.getName().endsWith(handler));
    }

    @Test
    void aMixinOfAnAbsentModIsSkippedAndOneForAnAbsentModApplies() {
        FabricGame.start();
        assertFalse(mixedIn(VerticalSlabBlock.class, "offgrid$mergeDifferentVerticalSlab"));
        assertTrue(mixedIn(FireBlock.class, "offgrid$burnOverlays"));
    }
}
