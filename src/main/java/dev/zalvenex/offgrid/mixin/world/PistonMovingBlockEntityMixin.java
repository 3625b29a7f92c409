/*
 * Extends the piston travel entity class_2669 with a nullable MovingBlockData and an
 * identity-keyed map of rendered block entities, both exposed through MovingBlockDataHolder. Its
 * data is written under "offgrid:moving_block" when the entity saves and read back when it loads.
 * After the entity's block is placed, through either the static method_31707 or the instance
 * method_11513, MovingBlockData.restore runs right after the method_8652 call.
 */
package dev.zalvenex.offgrid.mixin.world;

import dev.zalvenex.offgrid.world.AssembledCell;
import dev.zalvenex.offgrid.world.MovingBlockData;
import dev.zalvenex.offgrid.world.MovingBlockDataHolder;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2669;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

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
@Mixin(class_2669.class)
public abstract class PistonMovingBlockEntityMixin extends class_2586 implements MovingBlockDataHolder {
    /**
     * IdentityHashMap compares keys by reference, so equal but distinct AssembledOverlay instances
     * get separate entries. This map is never saved or loaded.
     */
    @Unique
    private final Map<AssembledCell.AssembledOverlay, class_2586> offgrid$renderedEntities = new IdentityHashMap<>();

    /**
     * Null until data is set, and after a load whose tag lacks the key or fails to parse.
     */
    @Unique
    private @Nullable MovingBlockData offgrid$movingBlockData;

    /**
     * Required only so the mixin can extend class_2586, through which field_11863 and field_11867
     * are reached.
     */
    protected PistonMovingBlockEntityMixin(class_2591<?> type, class_2338 pos, class_2680 state) {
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
    public Map<AssembledCell.AssembledOverlay, class_2586> offgrid$getRenderedEntities() {
        return this.offgrid$renderedEntities;
    }

    @Inject(
            method = "method_31707",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z", shift = At.Shift.AFTER))
    private static void offgrid$restoreMovingBlock(
            class_1937 level, class_2338 pos, class_2680 state, class_2669 entity, CallbackInfo ci) {
        // shift AFTER places this call after method_8652, so restore sees the block already
        // placed. The static variant receives the level, position and entity as arguments.
        MovingBlockData.restore(level, pos, entity);
    }

    @Inject(
            method = "method_11513",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z", shift = At.Shift.AFTER))
    private void offgrid$restoreMovingBlockEarly(CallbackInfo ci) {
        // The instance variant uses the entity's own level and position fields.
        MovingBlockData.restore(this.field_11863, this.field_11867, this);
    }

    @Inject(method = "method_11007", at = @At("TAIL"))
    private void offgrid$saveMovingBlock(class_2487 tag, class_7225.class_7874 registries, CallbackInfo ci) {
        // Nothing is written when there is no data. If encoding fails, result() is empty and the
        // key is simply not written.
        if (this.offgrid$movingBlockData != null) {
            MovingBlockData.CODEC.encodeStart(registries.method_57093(class_2509.field_11560), this.offgrid$movingBlockData)
                    .result().ifPresent(encoded -> tag.method_10566("offgrid:moving_block", encoded));
        }
    }

    @Inject(method = "method_11014", at = @At("TAIL"))
    private void offgrid$loadMovingBlock(class_2487 tag, class_7225.class_7874 registries, CallbackInfo ci) {
        // An absent key gives null, and a present key that fails to parse also gives null instead
        // of throwing. Loading always overwrites the field, clearing any earlier data.
        this.offgrid$movingBlockData = tag.method_10545("offgrid:moving_block")
                ? MovingBlockData.CODEC.parse(registries.method_57093(class_2509.field_11560), tag.method_10580("offgrid:moving_block"))
                        .result().orElse(null) : null;
    }
}
