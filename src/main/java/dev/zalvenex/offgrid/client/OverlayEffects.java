/*
 * Spawns client-side particles and a sound for overlays, sized from the overlay's shape as given
 * by OverlayShapes. destroy fills each box of the shape with a grid of particles whose velocities
 * point away from the box centre, then plays the state's sound at the shape centre. hit spawns a
 * single particle just outside the struck face. Both build the particle from the overlay's state,
 * and every position is the host coordinate plus a shape-local value.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayShapes;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * Client only particles and sounds for overlays breaking or being hit.
 */
public final class OverlayEffects {

    private OverlayEffects() {
    }

    /**
     * Fires block break effects for an overlay that was just destroyed.
     *
     * @param level level to spawn particles and play the sound in
     * @param host host block position
     * @param overlay the destroyed overlay
     */
    public static void destroy(final class_1937 level, final class_2338 host, final Overlay overlay) {
        // The short form always plays the sound.
        destroy(level, host, overlay, true);
    }

    /**
     * @see #destroy(class_1937, class_2338, Overlay)
     * @param sound Whether to play the break sound.
     */
    public static void destroy(final class_1937 level, final class_2338 host, final Overlay overlay,
                               final boolean sound) {
        final class_2680 state = overlay.getState();
        final class_265 shape = OverlayShapes.of(level, host, overlay);
        final class_2388 particle = new class_2388(class_2398.field_11217, state);
        // An empty shape spawns no particles, but the sound still plays.
        if (!shape.method_1110()) {
            shape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
                // Sizes are capped at 1, so a box larger than a block gets no more particles than
                // a full block, all placed within one block of its min corner.
                final double sizeX = Math.min(1.0, maxX - minX);
                final double sizeY = Math.min(1.0, maxY - minY);
                final double sizeZ = Math.min(1.0, maxZ - minZ);
                // At least 2 particles per axis, one per started quarter block: a 0.3 wide box
                // gives ceil(1.2) = 2, a full block gives 4, so a full cube spawns 4 × 4 × 4 = 64.
                final int countX = Math.max(2, (int) Math.ceil(sizeX / 0.25));
                final int countY = Math.max(2, (int) Math.ceil(sizeY / 0.25));
                final int countZ = Math.max(2, (int) Math.ceil(sizeZ / 0.25));
                for (int x = 0; x < countX; x++) {
                    for (int y = 0; y < countY; y++) {
                        for (int z = 0; z < countZ; z++) {
                            // Fractions are cell centres, for example 0.125, 0.375, 0.625 and
                            // 0.875 for 4 cells; minus 0.5 they become velocities from -0.375 to
                            // 0.375.
                            final double fractionX = (x + 0.5) / countX;
                            final double fractionY = (y + 0.5) / countY;
                            final double fractionZ = (z + 0.5) / countZ;
                            level.method_8406(particle,
                                    host.method_10263() + minX + fractionX * sizeX,
                                    host.method_10264() + minY + fractionY * sizeY,
                                    host.method_10260() + minZ + fractionZ * sizeZ,
                                    fractionX - 0.5, fractionY - 0.5, fractionZ - 0.5);
                        }
                    }
                }
            });
        }

        if (!sound) return;

        final class_243 centre = OverlayShapes.centre(level, host, overlay);
        final class_2498 type = state.method_26231();
        // Two floats from the state's sound type are adjusted before playing: the first becomes
        // (value + 1) / 2 and the second is multiplied by 0.8.
        level.method_8486(centre.field_1352, centre.field_1351, centre.field_1350, type.method_10595(),
                class_3419.field_15245, (type.method_10597() + 1.0F) / 2.0F, type.method_10599() * 0.8F, false);
    }

    /**
     * Spawns a hit particle for an overlay struck on one of its faces.
     *
     * @param level level to spawn the particle in
     * @param host host block position
     * @param overlay the struck overlay
     * @param side the struck face, the particle spawns just outside it
     */
    public static void hit(final class_1937 level, final class_2338 host, final Overlay overlay,
                           final class_2350 side) {
        final class_265 shape = OverlayShapes.of(level, host, overlay);
        // Nothing spawns for an empty shape.
        if (shape.method_1110()) return;

        final class_238 bounds = shape.method_1107();
        final class_5819 random = level.method_8409();
        // Random point within the shape's bounds, inset by 0.1 on each side
        double x = host.method_10263() + random.method_43058() * (bounds.field_1320 - bounds.field_1323 - 0.2) + 0.1
                + bounds.field_1323;
        double y = host.method_10264() + random.method_43058() * (bounds.field_1325 - bounds.field_1322 - 0.2) + 0.1
                + bounds.field_1322;
        double z = host.method_10260() + random.method_43058() * (bounds.field_1324 - bounds.field_1321 - 0.2) + 0.1
                + bounds.field_1321;

        // Push the struck axis just outside the shape
        switch (side) {
            // Each case replaces only the struck axis, 0.1 beyond the bound on that side; the
            // other two axes keep their random values.
            case field_11033 -> y = host.method_10264() + bounds.field_1322 - 0.1;
            case field_11036 -> y = host.method_10264() + bounds.field_1325 + 0.1;
            case field_11043 -> z = host.method_10260() + bounds.field_1321 - 0.1;
            case field_11035 -> z = host.method_10260() + bounds.field_1324 + 0.1;
            case field_11039 -> x = host.method_10263() + bounds.field_1323 - 0.1;
            case field_11034 -> x = host.method_10263() + bounds.field_1320 + 0.1;
        }

        // The particle is given zero initial velocity.
        level.method_8406(new class_2388(class_2398.field_11217, overlay.getState()),
                x, y, z, 0.0, 0.0, 0.0);
    }
}
