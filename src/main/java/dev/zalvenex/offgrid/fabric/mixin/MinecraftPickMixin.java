/*
 * Wraps the getCloneItemStack call made inside pickBlock so that a MixedSlabBlock answers for one half
 * rather than for the whole block. The half comes from MixedSlabs.targetsSecond, which is given
 * the current hitResult hit result and the state's AXIS value, and is then resolved through
 * MixedSlabs.half. Any other block, or a null hit result, goes through the original call
 * unchanged.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.LevelReader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Minecraft.class)
public abstract class MinecraftPickMixin {

    @WrapOperation(method = "pickBlock", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/Block;getCloneItemStack(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack offgrid$pickSlabHalf(Block block, LevelReader level, BlockPos pos, BlockState state, Operation<ItemStack> original) {
        HitResult hitResult = ((Minecraft) (Object) this).hitResult;
        if (!(block instanceof MixedSlabBlock) || hitResult == null) return original.call(block, level, pos, state);

        BlockState half = MixedSlabs.half(level, pos, MixedSlabs.targetsSecond(hitResult, pos, state.getValue(MixedSlabBlock.AXIS)));
        // A null half makes this return ItemStack.EMPTY without calling the original;
        // otherwise the original runs with the half's own block and state, keeping the same level
        // and pos.
        return half == null ? ItemStack.EMPTY : original.call(half.getBlock(), level, pos, half);
    }
}
