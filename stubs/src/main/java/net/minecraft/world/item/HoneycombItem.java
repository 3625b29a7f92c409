// Stand-in for Minecraft's HoneycombItem: waxes blocks that have a waxed form.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class HoneycombItem extends Item {
    /** Each waxable block and its waxed form, filled by {@link net.minecraft.world.level.block.Blocks}. */
    public static final Map<Block, Block> WAXABLES = new IdentityHashMap<>();

    public HoneycombItem(Properties properties) {
        super(properties);
    }

    public static Optional<BlockState> getWaxed(BlockState state) {
        return Optional.ofNullable(WAXABLES.get(state.getBlock())).map(waxed -> waxed.withPropertiesOf(state));
    }
}
