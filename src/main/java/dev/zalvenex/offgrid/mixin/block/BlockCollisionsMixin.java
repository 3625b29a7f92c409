/*
 * Makes the collision iterator class_5329 treat positions holding an offgrid cell as collidable.
 * In computeNext, two boolean state checks are forced true whenever OffgridIndex reports a cell at
 * the cursor, so those positions pass them. The shape query is then given the iterator's own
 * getter instead of the level argument. All hooks read the shadowed cursor and getter, so they
 * depend on the cursor already pointing at the position being tested.
 */
package dev.zalvenex.offgrid.mixin.block;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.OffgridIndex;

import net.minecraft.class_1922;
import net.minecraft.class_1941;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_5329;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_5329.class)
public abstract class BlockCollisionsMixin {
    /**
     * The mutable cursor is advanced by computeNext, so its coordinates change between steps.
     */
    @Shadow @Final private class_2338.class_2339 field_25172;
    @Shadow @Final private class_1941 field_25174;

    @ModifyExpressionValue(
            method = "computeNext",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_26209()Z"))
    private boolean offgrid$visitOffgridCells(boolean original) {
        return original || offgrid$hasCell();
    }

    @ModifyExpressionValue(
            method = "computeNext",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_27852(Lnet/minecraft/class_2248;)Z"))
    private boolean offgrid$visitOffgridEdges(boolean original) {
        return original || offgrid$hasCell();
    }

    @WrapOperation(
            method = "computeNext",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_26194(Lnet/minecraft/class_1922;Lnet/minecraft/class_2338;Lnet/minecraft/class_3726;)Lnet/minecraft/class_265;"))
    private class_265 offgrid$offgridShapes(class_2680 state, class_1922 level, class_2338 pos, class_3726 context, Operation<class_265> original) {
        // The getter is swapped only when a cell exists, so the shape query runs against the same
        // getter that offgrid$hasCell checked. Positions without a cell keep the original
        // argument.
        return original.call(state, offgrid$hasCell() ? field_25174 : level, pos, context);
    }

    @Unique
    private boolean offgrid$hasCell() {
        // The coordinates are read fresh on every call, so the answer always follows the cursor's
        // current position rather than a cached one.
        return OffgridIndex.hasCell(field_25174, field_25172.method_10263(), field_25172.method_10264(), field_25172.method_10260());
    }
}
