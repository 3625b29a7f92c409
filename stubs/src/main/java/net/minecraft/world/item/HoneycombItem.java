// Stand-in for Minecraft's HoneycombItem: waxes blocks that have a waxed form.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class HoneycombItem extends Item {
    /** Each waxable block and its waxed form, filled by {@link net.minecraft.world.level.block.Blocks}. */
    public static final Map<Block, Block> WAXABLES = new IdentityHashMap<>();
    /** Each waxed block and its unwaxed form: {@link #WAXABLES} turned round. */
    public static final Supplier<Map<Block, Block>> WAX_OFF_BY_BLOCK = () -> {
        Map<Block, Block> waxOff = new IdentityHashMap<>();
        WAXABLES.forEach((block, waxed) -> waxOff.put(waxed, block));
        return waxOff;
    };

    public HoneycombItem(Properties properties) {
        super(properties);
    }

    public static Optional<BlockState> getWaxed(BlockState state) {
        return Optional.ofNullable(WAXABLES.get(state.getBlock())).map(waxed -> waxed.withPropertiesOf(state));
    }
}
