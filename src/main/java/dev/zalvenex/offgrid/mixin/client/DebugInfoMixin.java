/*
 * Appends offgrid debug lines to the debug screen's text when the screen's stored hit targets a
 * block.
 */
package dev.zalvenex.offgrid.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.client.OffgridClient;

import java.util.List;

import net.minecraft.world.phys.HitResult;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(DebugScreenOverlay.class)
public abstract class DebugInfoMixin {
    /**
     * Hit result held by the debug screen; the injection reads it to decide whether to add lines.
     */
    @Shadow
    private HitResult block;
    /**
     * Lines are added only when a client level is loaded and the stored hit is a BlockHitResult of
     * type BLOCK; otherwise the list is returned untouched. The lines are appended in place,
     * so the returned list must be mutable.
     */
    @ModifyReturnValue(method = "getSystemInformation", at = @At("RETURN"))
    private List<String> offgrid$offgridInfo(final List<String> lines) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null && this.block instanceof final BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK) {
            lines.addAll(OffgridClient.debugLines(minecraft.level, hit.getBlockPos()));
        }
        return lines;
    }
}
