// Stand-in for Minecraft's HoneycombItem: waxes blocks that have a waxed form.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class HoneycombItem extends Item {
    /** Each waxable block and its waxed form; the stand-in's blocks have none unless a test adds them. */
    public static final Map<Block, Block> WAXABLES = new IdentityHashMap<>();

    public HoneycombItem(Properties properties) {
        super(properties);
    }

    public static Optional<BlockState> getWaxed(BlockState state) {
        return Optional.ofNullable(WAXABLES.get(state.getBlock())).map(waxed -> copyProperties(state, waxed.defaultBlockState()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState copyProperties(BlockState from, BlockState to) {
        BlockState result = to;
        for (var property : from.getProperties()) {
            if (result.hasProperty(property)) result = result.setValue((net.minecraft.world.level.block.state.properties.Property) property, (Comparable) from.getValue(property));
        }
        return result;
    }
}
