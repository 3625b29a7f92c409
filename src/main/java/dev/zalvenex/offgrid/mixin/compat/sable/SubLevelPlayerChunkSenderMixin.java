/*
 * After Sable sends a sub-level chunk, adds one more packet to the same output that carries a
 * snapshot of the chunk's offgrid cells. The snapshot is wrapped by OffgridNetwork.CHUNK and
 * placed in a ClientboundCustomPayloadPacket before it is handed to the consumer, so it follows Sable's own packets on
 * that output.
 */
package dev.zalvenex.offgrid.mixin.compat.sable;

import dev.ryanhcode.sable.sublevel.plot.SubLevelPlayerChunkSender;
import dev.zalvenex.offgrid.network.ChunkSync;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.Cells;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Pushes cells for a sub-level chunk a player begins tracking. */
@Pseudo
@IfModPresent("sable")
@Mixin(SubLevelPlayerChunkSender.class)
public class SubLevelPlayerChunkSenderMixin {

    @Inject(method = "sendChunk", at = @At("TAIL"))
    private static void offgrid$sendCells(final Consumer<Packet<? super ClientGamePacketListener>> output, final LevelLightEngine lightEngine, final LevelChunk chunk, final CallbackInfo ci) {
        // A chunk whose level is not a ServerLevel gets no cell packet.
        if (!(chunk.getLevel() instanceof ServerLevel level)) return;
        final ChunkSync cells = Cells.snapshot(level, chunk);
        // When Cells.snapshot returns null, nothing extra is sent for the chunk.
        if (cells != null) output.accept(new ClientboundCustomPayloadPacket(OffgridNetwork.CHUNK.wrap(cells)));
    }
}
