/*
 * Adds flat floor and ceiling paintings. Clients take the flat top from the spawn packet's yaw,
 * and such paintings get a box lying on that face. Face and top are saved under their own keys. On
 * load, offgrid$layFlat sets the yaw and re-runs method_6892, which HangingEntityMixin turns into
 * a flat placement.
 */
package dev.zalvenex.offgrid.mixin.entity;

import dev.zalvenex.offgrid.world.FlatPaintings;

import net.minecraft.class_1299;
import net.minecraft.class_1530;
import net.minecraft.class_1534;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2604;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1534.class)
public abstract class PaintingMixin extends class_1530 {

    protected PaintingMixin(class_1299<? extends class_1530> type, class_1937 level) {
        super(type, level);
    }

    /** Takes the yaw from the spawn packet, which carries a flat painting's top. */
    @Inject(method = "method_31471", at = @At("HEAD"))
    private void offgrid$keepFlatTop(class_2604 packet, CallbackInfo ci) {
        // Applied at HEAD, so the rest of method_31471 runs with the packet's yaw already set.
        this.method_36456(packet.method_11168());
    }

    /** A painting on a floor or ceiling gets a box lying flat on that face. */
    @Inject(method = "method_59943", at = @At("HEAD"), cancellable = true)
    private void offgrid$flatBox(class_2338 pos, class_2350 face, CallbackInfoReturnable<class_238> cir) {
        // Horizontal faces keep vanilla's box.
        if (!face.method_10166().method_10178()) return;

        class_1534 painting = (class_1534) (Object) this;
        cir.setReturnValue(FlatPaintings.box(pos, face, FlatPaintings.top(painting), FlatPaintings.width(painting), FlatPaintings.height(painting)));
    }

    @Inject(method = "method_5652", at = @At("TAIL"))
    private void offgrid$saveFlat(class_2487 tag, CallbackInfo ci) {
        // Paintings that aren't flat write neither key.
        if (!FlatPaintings.isFlat(this)) return;
        tag.method_10582("offgrid:face", this.method_5735().method_15434());
        tag.method_10582("offgrid:top", FlatPaintings.top(this).method_15434());
    }

    @Inject(method = "method_5749", at = @At("TAIL"))
    private void offgrid$loadFlat(class_2487 tag, CallbackInfo ci) {
        // When either name doesn't resolve to a direction, offgrid$layFlat does nothing and the
        // loaded painting keeps vanilla's state.
        this.offgrid$layFlat(class_2350.method_10168(tag.method_10558("offgrid:face")), class_2350.method_10168(tag.method_10558("offgrid:top")));
    }

    @Unique
    private void offgrid$layFlat(@Nullable class_2350 face, @Nullable class_2350 top) {
        // The face must be on the vertical axis and the top on a horizontal one; any other pair is
        // ignored.
        if (face == null || top == null || !face.method_10166().method_10178() || !top.method_10166().method_10179()) return;
        this.method_36456(top.method_10144());
        // The yaw is set first, so method_6892 runs with the saved top's yaw already in place.
        this.method_6892(face);
    }
}
