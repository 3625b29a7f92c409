// Stand-in for Minecraft's EndTag: the empty tag, ending a compound in binary NBT and standing for "nothing" in NbtOps.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public void write(DataOutput output) {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public EndTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return "END";
    }
}
