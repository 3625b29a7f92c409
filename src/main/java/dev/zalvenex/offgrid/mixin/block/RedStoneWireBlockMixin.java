/*
 * Post-processes getConnectingSide's side connection result so that offgrid signal sources found
 * through Signals and Offsets count as connection targets. Every other result passes through
 * untouched.
 */
package dev.zalvenex.offgrid.mixin.block;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Offsets;
import dev.zalvenex.offgrid.world.Signals;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.properties.RedstoneSide;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(RedStoneWireBlock.class)
public abstract class RedStoneWireBlockMixin {
    // Wire with no connection on a side connects to a neighbour holding an overlay or relocated source.
    @ModifyReturnValue(method = "getConnectingSide(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/Direction;)Lnet/minecraft/world/level/block/state/properties/RedstoneSide;", at = @At("RETURN"))
    private RedstoneSide offgrid$connectToOverlays(RedstoneSide original, BlockGetter level, BlockPos pos, Direction face) {
        // Only a NONE result from a Level getter is considered. Any other result or
        // getter type returns unchanged.
        if (original != RedstoneSide.NONE || !(level instanceof Level real)) return original;

        BlockPos neighbour = pos.relative(face);
        // Either check being true turns NONE into SIDE. A neighbour that is neither
        // a source nor a relocated source host keeps NONE.
        return Signals.hasSource(real, neighbour) || Offsets.hostsRelocatedSource(real, neighbour)
                ? RedstoneSide.SIDE : original;
    }
}
