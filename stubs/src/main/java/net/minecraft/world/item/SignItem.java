// Stand-in for Minecraft's SignItem: places a standing or wall sign, then opens its editor for the player who placed it.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SignItem extends StandingAndWallBlockItem {
    public SignItem(Item.Properties properties, Block standingBlock, Block wallBlock) {
        super(standingBlock, wallBlock, properties);
    }

    @Override
    protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, @Nullable Player player, ItemStack stack, BlockState state) {
        boolean loaded = super.updateCustomBlockEntityTag(pos, level, player, stack, state);
        if (!level.isClientSide() && !loaded && player != null && level.getBlockEntity(pos) instanceof SignBlockEntity sign
                && level.getBlockState(pos).getBlock() instanceof SignBlock signBlock) {
            signBlock.openTextEdit(player, sign, true);
        }
        return loaded;
    }
}
