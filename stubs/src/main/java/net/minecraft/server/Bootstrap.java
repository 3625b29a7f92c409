// Stand-in for Minecraft's Bootstrap: fills the built-in registries before anything else runs.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluids;

public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {
    }

    /**
     * Unlike Minecraft's, this skips composter and dispenser setup and leaves standard output as
     * is.
     */
    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        touch(Fluids.EMPTY, Blocks.AIR, Items.AIR, EntityType.ITEM, GameEvent.BLOCK_CHANGE, BlockEntityType.PISTON);
        FireBlock.bootStrap();
    }

    private static void touch(Object... initialised) {
    }
}
