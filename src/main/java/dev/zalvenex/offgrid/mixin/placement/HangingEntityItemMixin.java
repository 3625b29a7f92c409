/*
 * Widens the face check of class_1790 so painting items may attach to floors and ceilings when the
 * level's settings allow it. An accepted answer is always kept, and a rejected one is reconsidered
 * only when all three conditions hold: the item's entity type is the painting type, the clicked
 * side lies on the vertical axis, and OffgridSettings for the player's level allow any-face
 * paintings.
 */
package dev.zalvenex.offgrid.mixin.placement;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.OffgridSettings;

import net.minecraft.class_1299;
import net.minecraft.class_1530;
import net.minecraft.class_1657;
import net.minecraft.class_1790;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Paintings may attach to floors and ceilings when the setting allows it. */
@Mixin(class_1790.class)
public abstract class HangingEntityItemMixin {

    /**
     * Entity type this item spawns, compared by identity with class_1299.field_6120 to single out
     * paintings.
     */
    @Shadow @Final private class_1299<? extends class_1530> field_7999;

    @ModifyReturnValue(method = "method_7834", at = @At("RETURN"))
    private boolean offgrid$attachToAnyFace(boolean original, @Local(argsOnly = true) class_1657 player,
                                            @Local(argsOnly = true) class_2350 side,
                                            @Local(argsOnly = true) class_1799 stack,
                                            @Local(argsOnly = true) class_2338 pos) {
        boolean isPainting = this.field_7999 == class_1299.field_6120;
        if (!original && isPainting && side.method_10166().method_10178()
                && OffgridSettings.of(player.method_37908()).anyFacePaintings()) {
            // The answer on such a face is whatever player.method_7343 returns for the same
            // position, side and stack, not a flat true.
            return player.method_7343(pos, side, stack);
        }
        return original;
    }
}
