/*
 * Widens the face check of HangingEntityItem so painting items may attach to floors and ceilings when the
 * level's settings allow it. An accepted answer is always kept, and a rejected one is reconsidered
 * only when all three conditions hold: the item's entity type is the painting type, the clicked
 * side lies on the vertical axis, and OffgridSettings for the player's level allow any-face
 * paintings.
 */
package dev.zalvenex.offgrid.mixin.placement;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.OffgridSettings;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Paintings may attach to floors and ceilings when the setting allows it. */
@Mixin(HangingEntityItem.class)
public abstract class HangingEntityItemMixin {

    /**
     * Entity type this item spawns, compared by identity with EntityType.PAINTING to single out
     * paintings.
     */
    @Shadow @Final private EntityType<? extends HangingEntity> type;

    @ModifyReturnValue(method = "mayPlace", at = @At("RETURN"))
    private boolean offgrid$attachToAnyFace(boolean original, @Local(argsOnly = true) Player player,
                                            @Local(argsOnly = true) Direction side,
                                            @Local(argsOnly = true) ItemStack stack,
                                            @Local(argsOnly = true) BlockPos pos) {
        boolean isPainting = this.type == EntityType.PAINTING;
        if (!original && isPainting && side.getAxis().isVertical()
                && OffgridSettings.of(player.level()).anyFacePaintings()) {
            // The answer on such a face is whatever player.mayUseItemAt returns for the same
            // position, side and stack, not a flat true.
            return player.mayUseItemAt(pos, side, stack);
        }
        return original;
    }
}
