/*
 * Serverbound packet, handled by Interactions.use, carrying an overlay id, an InteractionHand hand,
 * a BlockHitResult hit and a sequence int.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.world.InteractionHand;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.BlockHitResult;

public record UseOverlay(int id, InteractionHand hand, BlockHitResult hit, int sequence) {

    public static UseOverlay read(FriendlyByteBuf buf) {
        int id = buf.readVarInt();
        InteractionHand hand = buf.readEnum(InteractionHand.class);
        BlockHitResult hit = buf.readBlockHitResult();
        // The sequence is read last, after hand and hit, so it must remain the final field that
        // write emits.
        return new UseOverlay(id, hand, hit, buf.readVarInt());
    }

    public static void write(FriendlyByteBuf buf, UseOverlay packet) {
        buf.writeVarInt(packet.id);
        buf.writeEnum(packet.hand);
        buf.writeBlockHitResult(packet.hit);
        buf.writeVarInt(packet.sequence);
    }
}
