/*
 * Makes Create's contraption entity act as a ContraptionCarrier. It exposes the contraption as
 * CarriedCells when it is one, converts vectors between world space and contraption space, and
 * keeps the last ray hit for the client click handlers. The ray trace wrapper writes that hit and
 * the click wrappers read it back, so it only ever holds the outcome of the most recent trace on
 * this entity.
 */
package dev.zalvenex.offgrid.mixin.compat.create;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import dev.zalvenex.offgrid.compat.create.CarriedCells;
import dev.zalvenex.offgrid.compat.create.ContraptionCarrier;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@IfModPresent("create")
@Pseudo
@Mixin(AbstractContraptionEntity.class)
public abstract class AbstractContraptionEntityMixin implements ContraptionCarrier {
    // declared only to reach the entity's owned contraption
    // remap is false since create's own members aren't remapped
    @Shadow(remap = false) protected Contraption contraption;
    /**
     * Both converters take a partial-tick value, and the carrier methods below always pass 1.0.
     */
    @Shadow(remap = false) public abstract Vec3 toGlobalVector(Vec3 vec, float partialTicks);
    @Shadow(remap = false) public abstract Vec3 toLocalVector(Vec3 vec, float partialTicks);

    /**
     * Held per entity and null until the first trace, or whenever the last trace returned null.
     */
    @Unique
    private @Nullable BlockHitResult offgrid$lastHit;

    @Override
    public @Nullable CarriedCells offgrid$getCarried() {
        // Null when the contraption doesn't implement CarriedCells; callers read that as carrying
        // no overlays.
        return contraption instanceof CarriedCells carried ? carried : null;
    }

    @Override
    public Vec3 offgrid$toGlobal(Vec3 local) {
        return toGlobalVector(local, 1.0F);
    }

    @Override
    public Vec3 offgrid$toLocal(Vec3 global) {
        return toLocalVector(global, 1.0F);
    }

    @Override
    public @Nullable BlockHitResult offgrid$getLastHit() {
        return offgrid$lastHit;
    }

    @Override
    public void offgrid$setLastHit(@Nullable BlockHitResult hit) {
        offgrid$lastHit = hit;
    }
}
