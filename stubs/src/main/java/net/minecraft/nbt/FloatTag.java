// Stand-in for Minecraft's FloatTag: an immutable float NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Float NBT value, floored for int and long.
 */
public final class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeFloat(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public long getAsLong() {
        return (long) Math.floor(data);
    }

    @Override
    public int getAsInt() {
        return (int) Math.floor(data);
    }



    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public float getAsFloat() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object other) {
        // Unlike Minecraft's ==, Float.compare makes NaN equal NaN and 0.0 differ from -0.0.
        return other instanceof FloatTag tag && Float.compare(tag.data, data) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
