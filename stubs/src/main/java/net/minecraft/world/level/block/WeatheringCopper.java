// Stand-in for Minecraft's WeatheringCopper: copper blocks that age one stage at a time, exposed to oxidized.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.state.BlockState;

public interface WeatheringCopper extends ChangeOverTimeBlock<WeatheringCopper.WeatherState> {
    /** Each copper block and the block of its next stage, filled by {@link Blocks}. */
    Map<Block, Block> NEXT_BY_BLOCK = new IdentityHashMap<>();

    /** The block of the stage before, found by turning {@link #NEXT_BY_BLOCK} round. */
    static Optional<BlockState> getPrevious(BlockState state) {
        for (Map.Entry<Block, Block> entry : NEXT_BY_BLOCK.entrySet()) {
            if (entry.getValue() == state.getBlock()) return Optional.of(entry.getKey().withPropertiesOf(state));
        }
        return Optional.empty();
    }

    @Override
    default Optional<BlockState> getNext(BlockState state) {
        return Optional.ofNullable(NEXT_BY_BLOCK.get(state.getBlock())).map(next -> next.withPropertiesOf(state));
    }

    @Override
    default float getChanceModifier() {
        return getAge() == WeatherState.UNAFFECTED ? 0.75F : 1.0F;
    }

    enum WeatherState {
        UNAFFECTED, EXPOSED, WEATHERED, OXIDIZED
    }
}
