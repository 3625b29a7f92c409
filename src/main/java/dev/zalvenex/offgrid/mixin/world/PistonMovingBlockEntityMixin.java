/*
 * Extends the piston travel entity PistonMovingBlockEntity with a nullable MovingBlockData and an
 * identity-keyed map of rendered block entities, both exposed through MovingBlockDataHolder. Its
 * data is written under "offgrid:moving_block" when the entity saves and read back when it loads.
 * After the entity's block is placed, through either the static tick or the instance
 * finalTick, MovingBlockData.restore runs right after the setBlock call.
 */
package dev.zalvenex.offgrid.mixin.world;

import dev.zalvenex.offgrid.world.AssembledCell;
import dev.zalvenex.offgrid.world.MovingBlockData;
import dev.zalvenex.offgrid.world.MovingBlockDataHolder;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.HolderLookup;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Attaches moving block data to the piston travel entity, saves and loads it with the entity, and restores
 * it whenever the entity places its moved block.
 */
@Mixin(PistonMovingBlockEntity.class)
public abstract class PistonMovingBlockEntityMixin extends BlockEntity implements MovingBlockDataHolder {
    /**
     * IdentityHashMap compares keys by reference, so equal but distinct AssembledOverlay instances
     * get separate entries. This map is never saved or loaded.
     */
    @Unique
    private final Map<AssembledCell.AssembledOverlay, BlockEntity> offgrid$renderedEntities = new IdentityHashMap<>();

    /**
     * Null until data is set, and after a load whose tag lacks the key or fails to parse.
     */
    @Unique
    private @Nullable MovingBlockData offgrid$movingBlockData;

    /**
     * Required only so the mixin can extend BlockEntity, through which level and worldPosition
     * are reached.
     */
    protected PistonMovingBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public @Nullable MovingBlockData offgrid$getMovingBlockData() {
        return this.offgrid$movingBlockData;
    }

    @Override
    public void offgrid$setMovingBlockData(@Nullable MovingBlockData data) {
        this.offgrid$movingBlockData = data;
    }

    @Override
    public Map<AssembledCell.AssembledOverlay, BlockEntity> offgrid$getRenderedEntities() {
        return this.offgrid$renderedEntities;
    }

    @Inject(
            method = "tick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z", shift = At.Shift.AFTER))
    private static void offgrid$restoreMovingBlock(
            Level level, BlockPos pos, BlockState state, PistonMovingBlockEntity entity, CallbackInfo ci) {
        // shift AFTER places this call after setBlock, so restore sees the block already
        // placed. The static variant receives the level, position and entity as arguments.
        MovingBlockData.restore(level, pos, entity);
    }

    @Inject(
            method = "finalTick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z", shift = At.Shift.AFTER))
    private void offgrid$restoreMovingBlockEarly(CallbackInfo ci) {
        // The instance variant uses the entity's own level and position fields.
        MovingBlockData.restore(this.level, this.worldPosition, this);
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void offgrid$saveMovingBlock(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Nothing is written when there is no data. If encoding fails, result() is empty and the
        // key is simply not written.
        if (this.offgrid$movingBlockData != null) {
            MovingBlockData.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this.offgrid$movingBlockData)
                    .result().ifPresent(encoded -> tag.put("offgrid:moving_block", encoded));
        }
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void offgrid$loadMovingBlock(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // An absent key gives null, and a present key that fails to parse also gives null instead
        // of throwing. Loading always overwrites the field, clearing any earlier data.
        this.offgrid$movingBlockData = tag.contains("offgrid:moving_block")
                ? MovingBlockData.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag.get("offgrid:moving_block"))
                        .result().orElse(null) : null;
    }
}
