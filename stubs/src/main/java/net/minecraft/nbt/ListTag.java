// Stand-in for Minecraft's ListTag: a mutable NBT list whose elements all have the same tag type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Mutable list whose element type is set by the first tag accepted and reset to 0 when the list
 * empties; end tags and tags of another type make set and add throw, while setTag and addTag
 * return false. The typed getters return a default for a bad index or a different tag class, and
 * getString falls back to toString.
 */
public class ListTag extends CollectionTag<Tag> {
    private final List<Tag> list;
    /** The element type id; 0 while the list is empty. */
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    private boolean accepts(Tag tag) {
        if (tag.getId() == TAG_END) {
            return false;
        }
        if (type == TAG_END) {
            type = tag.getId();
            return true;
        }
        return type == tag.getId();
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    /** Throws UnsupportedOperationException when the tag's type differs from the list's. */
    @Override
    public Tag set(int index, Tag tag) {
        Tag previous = list.get(index);
        if (!setTag(index, tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        return previous;
    }

    /** Throws UnsupportedOperationException when the tag's type differs from the list's. */
    @Override
    public void add(int index, Tag tag) {
        if (!addTag(index, tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
    }

    @Override
    public Tag remove(int index) {
        Tag removed = list.remove(index);
        if (list.isEmpty()) {
            type = TAG_END;
        }
        return removed;
    }

    @Override
    public void clear() {
        list.clear();
        type = TAG_END;
    }

    @Override
    public boolean setTag(int index, Tag tag) {
        if (!accepts(tag)) {
            return false;
        }
        list.set(index, tag);
        return true;
    }

    @Override
    public boolean addTag(int index, Tag tag) {
        if (!accepts(tag)) {
            return false;
        }
        list.add(index, tag);
        return true;
    }

    @Override
    public byte getElementType() {
        return type;
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof ListTag tag ? tag : new ListTag();
    }

    public short getShort(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof ShortTag tag ? tag.getAsShort() : 0;
    }

    public int getInt(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntTag tag ? tag.getAsInt() : 0;
    }

    public int[] getIntArray(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
    }

    public long[] getLongArray(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof LongArrayTag tag ? tag.getAsLongArray() : new long[0];
    }

    public double getDouble(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof DoubleTag tag ? tag.getAsDouble() : 0.0;
    }

    public float getFloat(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof FloatTag tag ? tag.getAsFloat() : 0.0F;
    }

    public String getString(int index) {
        if (index < 0 || index >= list.size()) {
            return "";
        }
        Tag tag = list.get(index);
        return tag instanceof StringTag ? tag.getAsString() : tag.toString();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> copied = new ArrayList<>(list.size());
        for (Tag tag : list) {
            copied.add(tag.copy());
        }
        return new ListTag(copied, type);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ListTag tag && list.equals(tag.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
