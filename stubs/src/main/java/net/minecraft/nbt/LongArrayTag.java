// Stand-in for Minecraft's LongArrayTag: a mutable NBT array of longs, seen as a list of LongTags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Mutable long array tag that keeps the array it is given and hands that same array out from
 * getAsLongArray; inserting or removing swaps in a resized copy, so arrays fetched earlier no
 * longer track the tag.
 */
public class LongArrayTag extends CollectionTag<LongTag> {
    private long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public LongArrayTag(List<Long> data) {
        this.data = new long[data.size()];
        for (int i = 0; i < this.data.length; i++) {
            this.data[i] = data.get(i);
        }
    }

    public long[] getAsLongArray() {
        return data;
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public LongTag get(int index) {
        return LongTag.valueOf(data[index]);
    }

    @Override
    public LongTag set(int index, LongTag tag) {
        long previous = data[index];
        data[index] = tag.getAsLong();
        return LongTag.valueOf(previous);
    }

    @Override
    public void add(int index, LongTag tag) {
        insert(index, tag.getAsLong());
    }

    private void insert(int index, long value) {
        if (index < 0 || index > data.length) {
            throw new IndexOutOfBoundsException(index);
        }
        long[] grown = Arrays.copyOf(data, data.length + 1);
        System.arraycopy(data, index, grown, index + 1, data.length - index);
        grown[index] = value;
        data = grown;
    }

    @Override
    public LongTag remove(int index) {
        long previous = data[index];
        long[] shrunk = new long[data.length - 1];
        System.arraycopy(data, 0, shrunk, 0, index);
        System.arraycopy(data, index + 1, shrunk, index, data.length - index - 1);
        data = shrunk;
        return LongTag.valueOf(previous);
    }

    @Override
    public void clear() {
        data = new long[0];
    }

    @Override
    public boolean setTag(int index, Tag tag) {
        if (tag instanceof NumericTag number) {
            data[index] = number.getAsLong();
            return true;
        }
        return false;
    }

    @Override
    public boolean addTag(int index, Tag tag) {
        if (tag instanceof NumericTag number) {
            insert(index, number.getAsLong());
            return true;
        }
        return false;
    }

    @Override
    public byte getElementType() {
        return TAG_LONG;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (long value : data) {
            output.writeLong(value);
        }
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof LongArrayTag tag && Arrays.equals(data, tag.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(data[i]).append("L");
        }
        return builder.append(']').toString();
    }
}
