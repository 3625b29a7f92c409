// Stand-in for Polytone's VoxelVolumeApi: the positions whose light volume its shaders must read again.
package net.mehvahdjukaar.polytone.api;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public final class VoxelVolumeApi {
    private static final Set<BlockPos> DIRTY = new LinkedHashSet<>();

    private VoxelVolumeApi() {
    }

    public static void markDirty(BlockPos pos) {
        DIRTY.add(pos.immutable());
    }

    /** The positions marked since the last call, which Polytone would upload again. */
    public static Set<BlockPos> takeDirty() {
        Set<BlockPos> dirty = Set.copyOf(DIRTY);
        DIRTY.clear();
        return dirty;
    }
}
