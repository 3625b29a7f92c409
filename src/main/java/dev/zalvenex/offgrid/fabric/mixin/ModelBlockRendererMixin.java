/*
 * Intercepts both tessellation paths of class_778, method_3361 and method_3373, so that a
 * FabricMixedSlabModel is never drawn as itself. Instead, the two halves stored in the
 * MixedSlabBlockEntity at that position are each drawn with their own model through the same path.
 * The calls for the halves re-enter the injected handler. They only take the split branch again if
 * a half's model is itself a FabricMixedSlabModel, so each half normally falls through to the
 * original tessellation.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import dev.zalvenex.offgrid.fabric.client.FabricMixedSlabModel;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;

import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_778;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_778.class)
public abstract class ModelBlockRendererMixin {

    /**
     * Shadowed so that the handler can call the very method it injects into, once for each half;
     * each of those calls passes through the head injection again.
     */
    @Shadow
    public abstract void method_3361(class_1920 level, class_1087 model, class_2680 state, class_2338 pos,
                                 class_4587 poseStack, class_4588 consumer, boolean checkSides,
                                 class_5819 random, long seed, int packedOverlay);

    @Shadow
    public abstract void method_3373(class_1920 level, class_1087 model, class_2680 state, class_2338 pos,
                                    class_4587 poseStack, class_4588 consumer, boolean checkSides,
                                    class_5819 random, long seed, int packedOverlay);

    @Inject(method = "method_3361", at = @At("HEAD"), cancellable = true)
    private void offgrid$tesselateHalvesWithAO(class_1920 level, class_1087 model, class_2680 state, class_2338 pos,
                                            class_4587 poseStack, class_4588 consumer, boolean checkSides,
                                            class_5819 random, long seed, int packedOverlay, CallbackInfo ci) {
        if (!(model instanceof FabricMixedSlabModel)) return;
        // Cancelled before the block entity check, so a mixed model at a position without a
        // complete MixedSlabBlockEntity draws nothing rather than falling back to the original
        // rendering.
        ci.cancel();

        if (!(level.method_8321(pos) instanceof MixedSlabBlockEntity blockEntity) || !blockEntity.isComplete()) return;
        // Both halves share the same pos, pose stack, consumer, random and seed, and are written
        // into the same consumer, first and then second.
        method_3361(level, offgrid$model(blockEntity.getFirst()), blockEntity.getFirst(), pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
        method_3361(level, offgrid$model(blockEntity.getSecond()), blockEntity.getSecond(), pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
    }

    @Inject(method = "method_3373", at = @At("HEAD"), cancellable = true)
    private void offgrid$tesselateHalvesWithoutAO(class_1920 level, class_1087 model, class_2680 state, class_2338 pos,
                                               class_4587 poseStack, class_4588 consumer, boolean checkSides,
                                               class_5819 random, long seed, int packedOverlay, CallbackInfo ci) {
        // Same handling as the method_3361 hook, mirrored here so that both tessellation branches
        // split the halves in the same way.
        if (!(model instanceof FabricMixedSlabModel)) return;
        ci.cancel();

        if (!(level.method_8321(pos) instanceof MixedSlabBlockEntity blockEntity) || !blockEntity.isComplete()) return;
        method_3373(level, offgrid$model(blockEntity.getFirst()), blockEntity.getFirst(), pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
        method_3373(level, offgrid$model(blockEntity.getSecond()), blockEntity.getSecond(), pos, poseStack, consumer, checkSides, random, seed, packedOverlay);
    }

    // Looks up the baked model of a single slab half
    private static class_1087 offgrid$model(class_2680 half) {
        return class_310.method_1551().method_1541().method_3349(half);
    }
}
