// Stand-in for Minecraft's NbtIo: reads and writes NBT in the big-endian binary layout, plain or gzip-compressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A named root is: type id byte, name (modified UTF-8, "" here), payload. An "any" tag (the network form) is
 * the type id byte and, unless it is the end tag, the payload without a name.
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    /** Reads a gzip-compressed named compound; closes the stream. */
    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return read(in, accounter);
        }
    }

    /** Writes the compound gzip-compressed, replacing the file. */
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    /** Writes the compound gzip-compressed; closes the stream. */
    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            write(tag, out);
        }
    }

    public static CompoundTag read(DataInput input) throws IOException {
        return read(input, NbtAccounter.unlimitedHeap());
    }

    /** Reads a named root tag, which must be a compound. */
    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag, got type " + type);
        }
        input.readUTF();
        // Payload failures reach the caller as IOException here and in readAnyTag; Minecraft wraps
        // them in ReportedNbtException, a runtime exception.
        return (CompoundTag) readPayload(type, input, accounter);
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        output.writeUTF("");
        tag.write(output);
    }

    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            tag.write(output);
        }
    }

    public static Tag readAnyTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        if (type == Tag.TAG_END) {
            return EndTag.INSTANCE;
        }
        return readPayload(type, input, accounter);
    }

    private static Tag readPayload(byte type, DataInput input, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_END -> {
                accounter.accountBytes(8);
                return EndTag.INSTANCE;
            }
            case Tag.TAG_BYTE -> {
                accounter.accountBytes(9);
                return ByteTag.valueOf(input.readByte());
            }
            case Tag.TAG_SHORT -> {
                accounter.accountBytes(10);
                return ShortTag.valueOf(input.readShort());
            }
            case Tag.TAG_INT -> {
                accounter.accountBytes(12);
                return IntTag.valueOf(input.readInt());
            }
            case Tag.TAG_LONG -> {
                accounter.accountBytes(16);
                return LongTag.valueOf(input.readLong());
            }
            case Tag.TAG_FLOAT -> {
                accounter.accountBytes(12);
                return FloatTag.valueOf(input.readFloat());
            }
            case Tag.TAG_DOUBLE -> {
                accounter.accountBytes(16);
                return DoubleTag.valueOf(input.readDouble());
            }
            case Tag.TAG_BYTE_ARRAY -> {
                accounter.accountBytes(24);
                int length = readLength(input);
                accounter.accountBytes(1, length);
                byte[] data = new byte[length];
                input.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_STRING -> {
                accounter.accountBytes(36);
                String text = input.readUTF();
                accounter.accountBytes(2, text.length());
                return StringTag.valueOf(text);
            }
            case Tag.TAG_LIST -> {
                accounter.pushDepth();
                try {
                    accounter.accountBytes(37);
                    byte elementType = input.readByte();
                    int length = readLength(input);
                    if (elementType == Tag.TAG_END && length > 0) {
                        throw new IOException("Missing type on ListTag");
                    }
                    accounter.accountBytes(4, length);
                    ListTag list = new ListTag();
                    for (int i = 0; i < length; i++) {
                        list.add(readPayload(elementType, input, accounter));
                    }
                    return list;
                } finally {
                    accounter.popDepth();
                }
            }
            case Tag.TAG_COMPOUND -> {
                accounter.pushDepth();
                try {
                    accounter.accountBytes(48);
                    CompoundTag compound = new CompoundTag();
                    byte entryType;
                    while ((entryType = input.readByte()) != Tag.TAG_END) {
                        String key = input.readUTF();
                        accounter.accountBytes(28);
                        accounter.accountBytes(2, key.length());
                        Tag value = readPayload(entryType, input, accounter);
                        if (compound.put(key, value) == null) {
                            accounter.accountBytes(36);
                        }
                    }
                    return compound;
                } finally {
                    accounter.popDepth();
                }
            }
            case Tag.TAG_INT_ARRAY -> {
                accounter.accountBytes(24);
                int length = readLength(input);
                accounter.accountBytes(4, length);
                int[] data = new int[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY -> {
                accounter.accountBytes(24);
                int length = readLength(input);
                accounter.accountBytes(8, length);
                long[] data = new long[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readLong();
                }
                return new LongArrayTag(data);
            }
            default -> throw new IOException("Invalid tag id: " + type);
        }
    }

    private static int readLength(DataInput input) throws IOException {
        int length = input.readInt();
        if (length < 0) {
            throw new IOException("Negative length in NBT: " + length);
        }
        return length;
    }
}
