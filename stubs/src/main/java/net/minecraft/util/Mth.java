// Stand-in for Minecraft's Mth: small maths helpers.
package net.minecraft.util;

import net.minecraft.core.Vec3i;

public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    public static int floor(double value) { return (int) Math.floor(value); }
    public static int ceil(double value) { return (int) Math.ceil(value); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < 1.0E-5F; }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }

    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    /** A hash of a position, as the game seeds per-block randomness. */
    public static long getSeed(int x, int y, int z) {
        long seed = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
        seed = seed * seed * 42317861L + seed * 11L;
        return seed >> 16;
    }

    public static long getSeed(Vec3i pos) {
        return getSeed(pos.getX(), pos.getY(), pos.getZ());
    }
}
