/*
 * Encodes one overlay inside a cell: its id, the state converted to an int through Block, the
 * offset's three components and an optional CompoundTag tag behind a presence flag.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public record OverlayData(int id, BlockState state, Vec3 offset, @Nullable CompoundTag tag) {

    public static OverlayData read(FriendlyByteBuf buf) {
        int id = buf.readVarInt();
        // The state travels as an int made by Block.getId on write and turned back by
        // stateById here.
        BlockState state = Block.stateById(buf.readVarInt());
        Vec3 offset = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        // A false flag yields a null tag, and no tag bytes are consumed.
        CompoundTag tag = buf.readBoolean() ? buf.readNbt() : null;
        return new OverlayData(id, state, offset, tag);
    }

    public static void write(FriendlyByteBuf buf, OverlayData data) {
        buf.writeVarInt(data.id);
        buf.writeVarInt(Block.getId(data.state));
        buf.writeDouble(data.offset.x);
        buf.writeDouble(data.offset.y);
        buf.writeDouble(data.offset.z);
        buf.writeBoolean(data.tag != null);
        if (data.tag != null) buf.writeNbt(data.tag);
    }
}
