/*
 * Lets Sodium's LevelSlice act as an OffgridIndexHolder, so code holding a slice can reach the
 * offgrid index of the client level the slice was built from.
 */
package dev.zalvenex.offgrid.mixin.compat.sodium;

import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.OffgridIndexHolder;

import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.minecraft.client.multiplayer.ClientLevel;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(LevelSlice.class)
@IfModPresent("sodium")
public abstract class LevelSliceMixin implements OffgridIndexHolder {
    @Shadow
    @Final
    private ClientLevel level;

    @Override
    public @Nullable OffgridIndex offgrid$getIndex() {
        // Nothing is cached on the slice; every call looks the index up again and may return null.
        return OffgridIndex.of(this.level);
    }
}
