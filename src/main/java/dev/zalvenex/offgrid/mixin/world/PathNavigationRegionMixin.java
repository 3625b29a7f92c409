/*
 * Makes class_1950 an OffgridIndexHolder by looking up, through OffgridIndex.of, the index of the
 * level in field_9306 on every call, rather than keeping its own copy.
 */
package dev.zalvenex.offgrid.mixin.world;

import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.OffgridIndexHolder;

import net.minecraft.class_1937;
import net.minecraft.class_1950;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Exposes the offgrid index of the level this navigation region was built from. */
@Mixin(class_1950.class)
public abstract class PathNavigationRegionMixin implements OffgridIndexHolder {
    @Shadow @Final protected class_1937 field_9306;

    @Override
    public @Nullable OffgridIndex offgrid$getIndex() {
        // Nullable per the declared return, for when OffgridIndex.of yields no index for that
        // level.
        return OffgridIndex.of(this.field_9306);
    }
}
