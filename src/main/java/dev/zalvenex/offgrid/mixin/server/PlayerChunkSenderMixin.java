/*
 * Hooks the end of the static chunk-sending method of class_8608, so OffgridEvents.onChunkSent
 * receives the connection's player, the level and the chunk only after the vanilla sending code
 * has run, keeping offgrid data in step with every chunk a player is sent.
 */
package dev.zalvenex.offgrid.mixin.server;

import dev.zalvenex.offgrid.world.OffgridEvents;

import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3244;
import net.minecraft.class_8608;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sends the offgrid data of each chunk sent to a player. */
@Mixin(class_8608.class)
public abstract class PlayerChunkSenderMixin {

    @Inject(method = "method_52388", at = @At("TAIL"))
    private static void offgrid$sendOffgridChunk(class_3244 connection, class_3218 level,
                                                 class_2818 chunk, CallbackInfo ci) {
        OffgridEvents.onChunkSent(connection.field_14140, level, chunk);
    }
}
