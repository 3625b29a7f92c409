// Stand-in for Minecraft's CollectionTag: the common base of the list tag and the array tags, a mutable list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    protected CollectionTag() {
    }

    @Override
    public abstract T set(int index, T tag);

    @Override
    public abstract void add(int index, T tag);

    @Override
    public abstract T remove(int index);

    /** Replaces the element if the tag fits this collection; false (and no change) otherwise. */
    public abstract boolean setTag(int index, Tag tag);

    /** Inserts the tag if it fits this collection; false (and no change) otherwise. */
    public abstract boolean addTag(int index, Tag tag);

    public abstract byte getElementType();
}
