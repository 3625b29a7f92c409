/*
 * Appends offgrid debug lines to the debug screen's text when the screen's stored hit targets a
 * block.
 */
package dev.zalvenex.offgrid.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.client.OffgridClient;

import java.util.List;

import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_340;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_340.class)
public abstract class DebugInfoMixin {
    /**
     * Hit result held by the debug screen; the injection reads it to decide whether to add lines.
     */
    @Shadow
    private class_239 field_2082;
    /**
     * Lines are added only when a client level is loaded and the stored hit is a class_3965 of
     * type field_1332; otherwise the list is returned untouched. The lines are appended in place,
     * so the returned list must be mutable.
     */
    @ModifyReturnValue(method = "method_1839", at = @At("RETURN"))
    private List<String> offgrid$offgridInfo(final List<String> lines) {
        final class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 != null && this.field_2082 instanceof final class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332) {
            lines.addAll(OffgridClient.debugLines(minecraft.field_1687, hit.method_17777()));
        }
        return lines;
    }
}
