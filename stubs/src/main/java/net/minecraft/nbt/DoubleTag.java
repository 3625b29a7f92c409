// Stand-in for Minecraft's DoubleTag: an immutable double NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Double NBT value, floored for int and long.
 */
public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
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
        return (float) data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object other) {
        // Unlike Minecraft's ==, Double.compare makes NaN equal NaN and 0.0 differ from -0.0.
        return other instanceof DoubleTag tag && Double.compare(tag.data, data) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
