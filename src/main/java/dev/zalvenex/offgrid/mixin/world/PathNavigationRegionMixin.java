/*
 * Makes PathNavigationRegion an OffgridIndexHolder by looking up, through OffgridIndex.of, the index of the
 * level in level on every call, rather than keeping its own copy.
 */
package dev.zalvenex.offgrid.mixin.world;

import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.OffgridIndexHolder;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Exposes the offgrid index of the level this navigation region was built from. */
@Mixin(PathNavigationRegion.class)
public abstract class PathNavigationRegionMixin implements OffgridIndexHolder {
    @Shadow @Final protected Level level;

    @Override
    public @Nullable OffgridIndex offgrid$getIndex() {
        // Nullable per the declared return, for when OffgridIndex.of yields no index for that
        // level.
        return OffgridIndex.of(this.level);
    }
}
