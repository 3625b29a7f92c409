// Stand-in for Minecraft's ServerPlayerGameMode: a player's use of items on blocks and breaking of blocks, as the game runs them.
package net.minecraft.server.level;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import standin.launch.Patched;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    protected ServerLevel level;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
    }

    public GameType getGameModeForPlayer() {
        return this.gameModeForPlayer;
    }

    public void changeGameModeForPlayer(GameType mode) {
        this.gameModeForPlayer = mode;
        this.player.getAbilities().instabuild = mode == GameType.CREATIVE;
        this.player.getAbilities().mayBuild = !mode.isBlockPlacingRestricted();
    }

    public boolean isCreative() {
        return this.gameModeForPlayer.isCreative();
    }

    /** The block's own use first, unless sneaking with an item, then the item's use on the block. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (this.gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        // NeoForge lets the mods act on the use first
        if (Patched.neoForge) {
            PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
            if (event.isCanceled()) return event.getCancellationResult();
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getItemInHand(InteractionHand.OFF_HAND).isEmpty();
        boolean skipBlock = player.isSecondaryUseActive() && holding;
        ItemStack before = stack.copy();
        if (!skipBlock) {
            ItemInteractionResult used = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (used.consumesAction()) {
                CriteriaTriggers.ITEM_USED_ON_BLOCK.trigger(player, pos, before);
                return used.result();
            }
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        InteractionResult result;
        if (isCreative()) {
            int count = stack.getCount();
            result = stack.useOn(context);
            stack.setCount(count);
        } else {
            result = stack.useOn(context);
        }
        if (result.consumesAction()) CriteriaTriggers.ITEM_USED_ON_BLOCK.trigger(player, pos, before);
        return result;
    }

    /**
     * A break the client started, gave up or finished: a creative start or a finish breaks the block there (the block's
     * own mining time is the client's to keep); a start also lets the block react to the hit. The client is sent the
     * block as it then stands.
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int sequence) {
        if (action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) {
            BlockState state = this.level.getBlockState(pos);
            if (!state.isAir()) state.attack(this.level, pos, this.player);
            if (isCreative() || !state.isAir() && state.getDestroyProgress(this.player, this.level, pos) >= 1.0F) destroyBlock(pos);
        } else if (action == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK) {
            destroyBlock(pos);
        }
        this.player.connection.send(new ClientboundBlockUpdatePacket(this.level, pos));
    }

    /** Breaks the block as the player: the block's hooks, its removal, then its drops unless in creative. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = this.level.getBlockState(pos);
        if (!this.player.getMainHandItem().getItem().canAttackBlock(state, this.level, pos, this.player)) return false;
        if (this.player.blockActionRestricted(this.level, pos, this.gameModeForPlayer)) return false;
        BlockEntity blockEntity = this.level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState removed = block.playerWillDestroy(this.level, pos, state, this.player);
        // NeoForge asks the block whether the player harvests it, and lets the block remove itself
        boolean canHarvest = Patched.neoForge ? removed.canHarvestBlock(this.level, pos, this.player) : this.player.hasCorrectToolForDrops(removed);
        boolean changed = Patched.neoForge ? removed.onDestroyedByPlayer(this.level, pos, this.player, canHarvest, this.level.getFluidState(pos))
                : this.level.removeBlock(pos, false);
        if (changed) block.destroy(this.level, pos, removed);
        if (isCreative()) return true;
        ItemStack tool = this.player.getMainHandItem().copy();
        if (changed && canHarvest) {
            block.playerDestroy(this.level, this.player, pos, removed, blockEntity, tool);
        }
        return true;
    }
}
