// Stand-in for Moonrise's FabricHooks: its loader hooks on Fabric; a block's light emission is its state's.
package ca.spottedleaf.moonrise.fabric;

import ca.spottedleaf.moonrise.common.PlatformHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricHooks implements PlatformHooks {
    @Override
    public int getLightEmission(BlockState state, BlockGetter world, BlockPos pos) {
        return state.getLightEmission();
    }
}
