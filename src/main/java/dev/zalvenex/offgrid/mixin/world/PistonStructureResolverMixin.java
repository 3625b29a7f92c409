/*
 * Lets a slab move into a position whose block it can merge with, instead of being blocked there,
 * and keeps the merges it finds so other code can read them through offgrid$getSlabMerges. Each
 * run of method_11537 first clears the map. During the run, method_11540 records a merge whenever
 * the block one step behind a destination merges into it, and reports that destination as air.
 * When method_11537 returns, any destination that is also in field_12245 is removed, so the map
 * holds only the latest resolve's merges.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.SlabMergeHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2674;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2674.class)
public abstract class PistonStructureResolverMixin implements SlabMergeHolder {
    /**
     * Passed to MixedSlabs.mergesInto; its opposite leads from a destination back to the block
     * moving into it.
     */
    @Shadow @Final private class_2350 field_12243;
    /**
     * Positions checked by the drop step at return; any merge destination found in this list is
     * discarded.
     */
    @Shadow @Final private List<class_2338> field_12245;

    /** Destination position to the state a pushed slab merges into. */
    @Unique
    private final Map<class_2338, class_2680> offgrid$slabMerges = new HashMap<>();

    @Override
    public Map<class_2338, class_2680> offgrid$getSlabMerges() {
        // Returns the live map rather than a copy, so a reader sees it emptied at the start of the
        // next resolve.
        return offgrid$slabMerges;
    }

    /** Forgets the merges recorded by the previous resolve. */
    @Inject(method = "method_11537", at = @At("HEAD"))
    private void offgrid$clearSlabMerges(CallbackInfoReturnable<Boolean> cir) {
        offgrid$slabMerges.clear();
    }

    /**
     * A destination that is itself among the pushed blocks moves away, so it
     * is not kept as a merge target.
     */
    @ModifyReturnValue(method = "method_11537", at = @At("RETURN"))
    private boolean offgrid$dropMovedSlabMerges(boolean resolved) {
        offgrid$slabMerges.keySet().removeIf(field_12245::contains);
        return resolved;
    }

    /**
     * When the slab pushed from behind merges into the state at the
     * destination, the merge is recorded and the destination is reported as
     * air so the push is not blocked there.
     */
    @WrapOperation(method = "method_11540", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8320(Lnet/minecraft/class_2338;)Lnet/minecraft/class_2680;", ordinal = 3))
    private class_2680 offgrid$mergeSlab(class_1937 level, class_2338 pos, Operation<class_2680> original) {
        class_2680 state = original.call(level, pos);

        // The source position is one step against field_12243 from pos. Its state is read
        // directly, not through the wrapped call.
        class_2338 from = pos.method_10093(field_12243.method_10153());
        if (!MixedSlabs.mergesInto(level, from, level.method_8320(from), pos, state, field_12243)) {
            return state;
        }

        // The state recorded is the original one, not the air returned below. A repeat at the same
        // key overwrites the earlier entry.
        offgrid$slabMerges.put(pos.method_10062(), state);

        // Answering air lets the slab move into the destination.
        return class_2246.field_10124.method_9564();
    }
}
