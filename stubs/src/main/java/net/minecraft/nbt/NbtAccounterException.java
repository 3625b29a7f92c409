// Stand-in for Minecraft's NbtAccounterException: thrown when reading NBT goes over its byte quota or depth limit.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NbtAccounterException(String message) {
        super(message);
    }
}
