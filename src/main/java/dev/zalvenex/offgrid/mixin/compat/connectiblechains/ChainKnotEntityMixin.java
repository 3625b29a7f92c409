/*
 * When connectiblechains is loaded, wraps the knot entity's block-state read in its scale code so
 * a connector that Connections has logged into the cell is reported in place of the cell's own
 * state.
 */
package dev.zalvenex.offgrid.mixin.compat.connectiblechains;

import com.evandev.connectiblechains.entity.ChainKnotEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.Connections;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@IfModPresent("connectiblechains")
@Pseudo
@Mixin(ChainKnotEntity.class)
public abstract class ChainKnotEntityMixin {
    // knot scale math reads the connector block, but a logged connector isn't the cell's block state,
    // so report the logged connector instead
    @WrapOperation(
            method = {"survives", "getKnotScale", "computeKnotScale"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;")
    )
    private BlockState offgrid$seeLoggedConnector(Level level, BlockPos pos, Operation<BlockState> original) {
        BlockState logged = Connections.loggedAt(level, pos);
        // A null from Connections.loggedAt means nothing is logged at pos, so the untouched level
        // read runs with the same arguments, and plain connector blocks keep their usual knot
        // scale.
        return logged != null ? logged : original.call(level, pos);
    }
}
