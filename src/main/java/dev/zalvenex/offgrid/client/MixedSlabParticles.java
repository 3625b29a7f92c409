/*
 * Spawns one hit particle on the half of a mixed slab the player is targeting, textured with that
 * half's state. It returns false and spawns nothing when the block isn't a mixed slab, there's no
 * player, or that half is missing.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_727;

public final class MixedSlabParticles {
    private MixedSlabParticles() {
    }

    public static boolean crack(class_638 level, class_2338 pos, class_2350 side) {
        class_2680 state = level.method_8320(pos);
        class_310 client = class_310.method_1551();
        if (!(state.method_26204() instanceof MixedSlabBlock) || client.field_1724 == null) return false;

        class_2350.class_2351 axis = (class_2350.class_2351) state.method_11654(MixedSlabBlock.AXIS);
        boolean second = MixedSlabs.targetsSecond(client.field_1724, pos, axis);
        class_2680 half = MixedSlabs.half(level, pos, second);
        if (half == null) return false;

        class_238 box = MixedSlabs.halfShape(axis, second).method_1107();
        class_5819 random = level.method_8409();
        // Each coordinate is random within the half's box, inset by 0.1 on both sides. For a box
        // from 0 to 0.5 on Y, y falls between pos + 0.1 and pos + 0.4.
        double x = pos.method_10263() + random.method_43058() * (box.field_1320 - box.field_1323 - 0.2) + 0.1 + box.field_1323;
        double y = pos.method_10264() + random.method_43058() * (box.field_1325 - box.field_1322 - 0.2) + 0.1 + box.field_1322;
        double z = pos.method_10260() + random.method_43058() * (box.field_1324 - box.field_1321 - 0.2) + 0.1 + box.field_1321;

        // The coordinate along the hit side is then moved 0.1 beyond that face of the half's box,
        // so the particle starts just outside the half rather than inside it.
        switch (side) {
            case field_11033 -> y = pos.method_10264() + box.field_1322 - 0.1;
            case field_11036 -> y = pos.method_10264() + box.field_1325 + 0.1;
            case field_11043 -> z = pos.method_10260() + box.field_1321 - 0.1;
            case field_11035 -> z = pos.method_10260() + box.field_1324 + 0.1;
            case field_11039 -> x = pos.method_10263() + box.field_1323 - 0.1;
            case field_11034 -> x = pos.method_10263() + box.field_1320 + 0.1;
        }

        // The particle starts with zero velocity, and the trailing calls apply the 0.2 and 0.6
        // factors to it.
        client.field_1713.method_3058(new class_727(level, x, y, z, 0.0, 0.0, 0.0, half, pos).method_3075(0.2F).method_3087(0.6F));
        return true;
    }
}
