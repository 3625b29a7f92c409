// Stand-in for Minecraft's HangingEntityItem: hangs a painting or frame on the side of the clicked block.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

public class HangingEntityItem extends Item {
    private final EntityType<? extends HangingEntity> type;

    public HangingEntityItem(EntityType<? extends HangingEntity> type, Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        BlockPos pos = clicked.relative(face);
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        if (player != null && !mayPlace(player, face, stack, pos)) return InteractionResult.FAIL;
        Level level = context.getLevel();
        HangingEntity entity;
        if (this.type == EntityType.PAINTING) {
            Optional<Painting> painting = Painting.create(level, pos, face);
            if (painting.isEmpty()) return InteractionResult.CONSUME;
            entity = painting.get();
        } else {
            // Any type other than PAINTING gets a plain ItemFrame here, while Minecraft builds a
            // GlowItemFrame for the glow item frame type.
            entity = new ItemFrame(level, pos, face);
        }
        if (!entity.survives()) return InteractionResult.CONSUME;
        if (!level.isClientSide()) {
            // No placement sound is played before the entity is added, unlike Minecraft, which
            // calls playPlacementSound here.
            level.gameEvent(player, GameEvent.ENTITY_PLACE, entity.blockPosition());
            level.addFreshEntity(entity);
        }
        stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Hanging entities go on the sides of blocks. */
    protected boolean mayPlace(Player player, Direction side, ItemStack stack, BlockPos pos) {
        return !side.getAxis().isVertical() && player.mayUseItemAt(pos, side, stack);
    }
}
