package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.caffeinemc.mods.lithium.common.entity.movement.ChunkAwareBlockCollisionSweeper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 20, with Lithium present: its collision sweeper stops at an overlay reaching out of its host's space. */
class LithiumWithModsTest {
    @Test
    void itsSweeperCollidesWithAnOverlayOnTheRim() {
        FabricGame game = FabricGame.start();
        game.console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:lantern 3 64 3 up 0.5 0.5 0.5");
        ServerLevel level = game.server.overworld();
        // the lantern on the slab reaches 1/16 into the block above its host, on the rim of the blocks the sweeper walks
        AABB box = new AABB(3.45, 65.01, 3.45, 3.55, 65.05, 3.55);
        assertTrue(new ChunkAwareBlockCollisionSweeper(level, null, box).hasNext());
        assertFalse(level.noCollision(box));
    }
}
