// Stand-in for Minecraft's AxeItem: scrapes a copper block back one stage or takes its wax off. On NeoForge, as its
// patched AxeItem does, it asks the clicked state's getToolModifiedState for each of those abilities instead.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;

import standin.launch.Patched;

public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Optional<BlockState> changed = evaluateNewBlockState(level.getBlockState(pos), context);
        if (changed.isEmpty()) return InteractionResult.PASS;
        level.setBlock(pos, changed.get(), Block.UPDATE_ALL_IMMEDIATE);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * Tries scrape then wax-off only; Minecraft's axe first strips logs, and its useOn also plays
     * a sound and damages the axe.
     */
    private Optional<BlockState> evaluateNewBlockState(BlockState state, UseOnContext context) {
        if (Patched.neoForge) {
            Optional<BlockState> scraped = Optional.ofNullable(state.getToolModifiedState(context, ItemAbilities.AXE_SCRAPE, false));
            return scraped.isPresent() ? scraped : Optional.ofNullable(state.getToolModifiedState(context, ItemAbilities.AXE_WAX_OFF, false));
        }
        Optional<BlockState> scraped = WeatheringCopper.getPrevious(state);
        return scraped.isPresent() ? scraped : Optional.ofNullable(HoneycombItem.WAX_OFF_BY_BLOCK.get().get(state.getBlock())).map(block -> block.withPropertiesOf(state));
    }
}
