/*
 * Adds a nullable Overlay field to every BlockEntity through OverlayBlockEntity, with a plain
 * getter and setter; null means the block entity belongs to no overlay.
 */
package dev.zalvenex.offgrid.mixin.world;

import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Stores the overlay a block entity belongs to, if any. */
@Mixin(BlockEntity.class)
public abstract class BlockEntityMixin implements OverlayBlockEntity {
    /**
     * Starts null on every new instance, and only offgrid$setOverlay changes it.
     */
    @Unique
    @Nullable
    private Overlay offgrid$overlay;

    @Override
    @Nullable
    public Overlay offgrid$getOverlay() {
        return this.offgrid$overlay;
    }

    @Override
    public void offgrid$setOverlay(@Nullable Overlay overlay) {
        this.offgrid$overlay = overlay;
    }
}
