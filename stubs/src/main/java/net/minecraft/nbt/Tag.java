// Stand-in for Minecraft's Tag: one NBT value, with the type ids of the binary NBT format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Accepted by {@link CompoundTag#contains(String, int)} for any of the six number types. */
    int TAG_ANY_NUMERIC = 99;
    int MAX_DEPTH = 512;

    /** Writes the payload (no type id, no name) in the big-endian NBT layout. */
    void write(DataOutput output) throws IOException;

    byte getId();

    /** A deep copy; immutable tags return themselves. */
    Tag copy();

    /** The value as text: SNBT for most tags, the raw text for a string tag. */
    default String getAsString() {
        return toString();
    }
}
