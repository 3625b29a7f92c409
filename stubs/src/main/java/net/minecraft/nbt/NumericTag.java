// Stand-in for Minecraft's NumericTag: the common base of the number tags, readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    public abstract long getAsLong();

    public abstract int getAsInt();

    /** The low 16 bits of the int value. */
    public short getAsShort() {
        return (short) (getAsInt() & 0xFFFF);
    }

    /** The low 8 bits of the int value. */
    public byte getAsByte() {
        return (byte) (getAsInt() & 0xFF);
    }

    public abstract double getAsDouble();

    public abstract float getAsFloat();

    public abstract Number getAsNumber();
}
