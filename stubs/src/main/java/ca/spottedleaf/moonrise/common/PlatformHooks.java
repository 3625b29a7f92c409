// Stand-in for Moonrise's PlatformHooks: what Moonrise asks of the loader it runs on, here a block's light emission.
package ca.spottedleaf.moonrise.common;

import ca.spottedleaf.moonrise.fabric.FabricHooks;
import ca.spottedleaf.moonrise.neoforge.NeoForgeHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import standin.launch.Patched;

public interface PlatformHooks {
    /** The hooks of the loader the host runs. */
    static PlatformHooks get() {
        return Patched.neoForge ? new NeoForgeHooks() : new FabricHooks();
    }

    int getLightEmission(BlockState state, BlockGetter world, BlockPos pos);
}
