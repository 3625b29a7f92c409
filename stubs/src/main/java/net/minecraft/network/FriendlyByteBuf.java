// Stand-in for Minecraft's FriendlyByteBuf: a Netty buffer with the game's var-ints, enums, NBT and hit results.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * This wraps a Netty ByteBuf rather than extending ByteBuf as Minecraft's class does, so only the
 * methods written here exist.
 */
public class FriendlyByteBuf {
    protected final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() {
        return this.source;
    }

    public int readableBytes() {
        return this.source.readableBytes();
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            this.source.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        this.source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte read;
        do {
            read = this.source.readByte();
            value |= (read & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((read & 128) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int value : values) writeVarInt(value);
        return this;
    }

    public int[] readVarIntArray() {
        int length = readVarInt();
        if (length > readableBytes()) throw new IllegalStateException("VarIntArray with size " + length + " is bigger than allowed");
        int[] values = new int[length];
        for (int i = 0; i < length; i++) values[i] = readVarInt();
        return values;
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeBoolean(boolean value) { this.source.writeBoolean(value); return this; }
    public boolean readBoolean() { return this.source.readBoolean(); }
    public FriendlyByteBuf writeByte(int value) { this.source.writeByte(value); return this; }
    public byte readByte() { return this.source.readByte(); }
    public FriendlyByteBuf writeInt(int value) { this.source.writeInt(value); return this; }
    public int readInt() { return this.source.readInt(); }
    public FriendlyByteBuf writeLong(long value) { this.source.writeLong(value); return this; }
    public long readLong() { return this.source.readLong(); }
    public FriendlyByteBuf writeFloat(float value) { this.source.writeFloat(value); return this; }
    public float readFloat() { return this.source.readFloat(); }
    public FriendlyByteBuf writeDouble(double value) { this.source.writeDouble(value); return this; }
    public double readDouble() { return this.source.readDouble(); }

    /**
     * No length limit here; Minecraft caps strings at 32767 characters and throws EncoderException
     * when one is longer.
     */
    public FriendlyByteBuf writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        // A negative length fails here as NegativeArraySizeException, while Minecraft throws
        // DecoderException for negative or too-long lengths.
        byte[] bytes = new byte[readVarInt()];
        this.source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    /** The hit's block, face, offset within the block as floats, and inside flag. */
    public void writeBlockHitResult(BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        writeBlockPos(pos);
        writeEnum(hit.getDirection());
        Vec3 location = hit.getLocation();
        writeFloat((float) (location.x - pos.getX()));
        writeFloat((float) (location.y - pos.getY()));
        writeFloat((float) (location.z - pos.getZ()));
        writeBoolean(hit.isInside());
    }

    public BlockHitResult readBlockHitResult() {
        BlockPos pos = readBlockPos();
        Direction face = readEnum(Direction.class);
        float x = readFloat(), y = readFloat(), z = readFloat();
        boolean inside = readBoolean();
        return new BlockHitResult(new Vec3(pos.getX() + x, pos.getY() + y, pos.getZ() + z), face, pos, inside);
    }

    /** A compound in the network form, or a lone end byte for null. */
    public FriendlyByteBuf writeNbt(@Nullable CompoundTag tag) {
        try {
            if (tag == null) {
                writeByte(0);
                return this;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.writeAnyTag(tag, new DataOutputStream(bytes));
            this.source.writeBytes(bytes.toByteArray());
            return this;
        } catch (IOException e) {
            // Minecraft wraps this in EncoderException instead.
            throw new UncheckedIOException(e);
        }
    }

    @Nullable
    public CompoundTag readNbt() {
        int start = this.source.readerIndex();
        if (this.source.getByte(start) == 0) {
            this.source.readByte();
            return null;
        }
        byte[] rest = new byte[this.source.readableBytes()];
        this.source.getBytes(start, rest);
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(rest);
            // A non-compound root fails here as ClassCastException and read errors as
            // UncheckedIOException; Minecraft throws DecoderException and EncoderException.
            CompoundTag tag = (CompoundTag) NbtIo.readAnyTag(new DataInputStream(in), NbtAccounter.create(2097152L));
            this.source.readerIndex(start + rest.length - in.available());
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
