// Stand-in for Minecraft's NbtAccounter: counts the bytes and nesting depth of NBT being read and stops oversized input.
package net.minecraft.nbt;

/**
 * Limits bytes read and nesting depth, throwing NbtAccounterException past either.
 */
public class NbtAccounter {
    private static final int DEFAULT_MAX_DEPTH = 512;

    private final long quota;
    private final int maxDepth;
    private long usage;
    private int depth;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
        this.maxDepth = maxDepth;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota, DEFAULT_MAX_DEPTH);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, DEFAULT_MAX_DEPTH);
    }

    public void accountBytes(long bytesPerItem, long count) {
        long bytes;
        try {
            // Overflow throws here; Minecraft multiplies unchecked.
            bytes = Math.multiplyExact(bytesPerItem, count);
        } catch (ArithmeticException e) {
            throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: "
                    + bytesPerItem + " * " + count + " bytes where max allowed: " + quota);
        }
        accountBytes(bytes);
    }

    /** Throws NbtAccounterException when the total would go over the quota. */
    public void accountBytes(long bytes) {
        // Negative bytes throw here; Minecraft only checks usage plus bytes against the quota.
        if (bytes < 0 || bytes > quota - usage) {
            throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: "
                    + usage + " + " + bytes + " bytes where max allowed: " + quota);
        }
        usage += bytes;
    }

    /** Throws NbtAccounterException when going deeper than the depth limit. */
    public void pushDepth() {
        if (depth >= maxDepth) {
            throw new NbtAccounterException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
        }
        depth++;
    }

    public void popDepth() {
        if (depth <= 0) {
            throw new NbtAccounterException("NBT-Accounter tried to pop stack-depth at top-level");
        }
        depth--;
    }

    public long getUsage() {
        return usage;
    }

    public int getDepth() {
        return depth;
    }
}
