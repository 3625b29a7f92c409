// Stand-in for Minecraft's MultiPlayerGameMode: the local player's block breaking and item use as the client runs them:
// mining progress, instant creative breaks with a delay after, predicted uses and breaks sent to the server with their
// sequence.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

import standin.launch.Patched;

public class MultiPlayerGameMode {
    private static final int DESTROY_DELAY = 5;
    private final Minecraft minecraft;
    private final Connection connection;
    private BlockPos destroyBlockPos = new BlockPos(-1, -1, -1);
    private ItemStack destroyingItem = ItemStack.EMPTY;
    private float destroyProgress;
    private float destroyTicks;
    private int destroyDelay;
    private boolean isDestroying;
    private GameType localPlayerMode = GameType.SURVIVAL;
    private int carriedIndex;

    public MultiPlayerGameMode(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /**
     * Only instabuild follows the mode here, unlike Minecraft, where the game type updates all of
     * the player's abilities, such as flying and invulnerability.
     */
    public void setLocalMode(GameType mode) {
        this.localPlayerMode = mode;
        if (this.minecraft.player != null) this.minecraft.player.getAbilities().instabuild = mode == GameType.CREATIVE;
    }

    public GameType getPlayerMode() {
        return this.localPlayerMode;
    }

    public boolean isDestroying() {
        return this.isDestroying;
    }

    public boolean destroyBlock(BlockPos pos) {
        LocalPlayer player = this.minecraft.player;
        Level level = this.minecraft.level;
        BlockState state = level.getBlockState(pos);
        // Minecraft's version also refuses first when the player's block actions are restricted at
        // the position or the block is a game-master block the player may not use; this stub
        // checks neither.
        if (!player.getMainHandItem().getItem().canAttackBlock(state, level, pos, player)) return false;
        if (state.isAir()) return false;
        Block block = state.getBlock();
        BlockState destroyed = block.playerWillDestroy(level, pos, state, player);
        FluidState fluid = level.getFluidState(pos);
        // NeoForge lets the block remove itself
        boolean changed = Patched.neoForge ? destroyed.onDestroyedByPlayer(level, pos, player, false, fluid)
                : level.setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE);
        if (changed) block.destroy(level, pos, destroyed);
        return changed;
    }

    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        LocalPlayer player = this.minecraft.player;
        ClientLevel level = this.minecraft.level;
        // Minecraft also refuses positions outside the world border, here, in continueDestroyBlock
        // and in useItemOn; this stub has no border check.
        if (player.blockActionRestricted(level, pos, this.localPlayerMode)) return false;
        if (this.localPlayerMode.isCreative()) {
            predict(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face, () -> destroyBlock(pos));
            this.destroyDelay = DESTROY_DELAY;
        } else if (!this.isDestroying || !sameDestroyTarget(pos)) {
            if (this.isDestroying) this.connection.send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, this.destroyBlockPos, face, 0));
            BlockState state = level.getBlockState(pos);
            boolean notAir = !state.isAir();
            if (notAir && this.destroyProgress == 0.0F) state.attack(level, pos, player);
            boolean instant = notAir && state.getDestroyProgress(player, level, pos) >= 1.0F;
            predict(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face, () -> {
                if (instant) destroyBlock(pos);
            });
            if (!instant) {
                this.isDestroying = true;
                this.destroyBlockPos = pos;
                this.destroyingItem = player.getMainHandItem();
                this.destroyProgress = 0.0F;
                this.destroyTicks = 0.0F;
            }
        }
        return true;
    }

    public void stopDestroyBlock() {
        // Minecraft also clears the crack overlay and resets the attack strength ticker here; this
        // stub does neither and never draws mining cracks.
        if (this.isDestroying) this.connection.send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, this.destroyBlockPos, Direction.DOWN, 0));
        this.isDestroying = false;
        this.destroyProgress = 0.0F;
    }

    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        ensureHasSentCarriedItem();
        if (this.destroyDelay > 0) {
            this.destroyDelay--;
            return true;
        }
        LocalPlayer player = this.minecraft.player;
        ClientLevel level = this.minecraft.level;
        if (this.localPlayerMode.isCreative()) {
            this.destroyDelay = DESTROY_DELAY;
            predict(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face, () -> destroyBlock(pos));
            return true;
        }
        if (!sameDestroyTarget(pos)) return startDestroyBlock(pos, face);
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            this.isDestroying = false;
            return false;
        }
        this.destroyProgress += state.getDestroyProgress(player, level, pos);
        if (this.destroyTicks % 4.0F == 0.0F) {
            SoundType sound = state.getSoundType();
            this.minecraft.getSoundManager().play(new SimpleSoundInstance(sound.getHitSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 8.0F,
                    sound.getPitch() * 0.5F, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
        }
        this.destroyTicks++;
        if (this.destroyProgress >= 1.0F) {
            this.isDestroying = false;
            predict(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos, face, () -> destroyBlock(pos));
            this.destroyProgress = 0.0F;
            this.destroyTicks = 0.0F;
            this.destroyDelay = DESTROY_DELAY;
        }
        return true;
    }

    /** Runs the client's side of a break action as a numbered prediction, then tells the server of it. */
    private void predict(ServerboundPlayerActionPacket.Action action, BlockPos pos, Direction face, Runnable locally) {
        try (BlockStatePredictionHandler prediction = this.minecraft.level.getBlockStatePredictionHandler().startPredicting()) {
            locally.run();
            this.connection.send(new ServerboundPlayerActionPacket(action, pos, face, prediction.currentSequence()));
        }
    }

    private boolean sameDestroyTarget(BlockPos pos) {
        ItemStack held = this.minecraft.player.getMainHandItem();
        return pos.equals(this.destroyBlockPos) && ItemStack.matches(held, this.destroyingItem);
    }

    /** Notes the hotbar slot the player holds; the server learns of it with the next use. */
    private void ensureHasSentCarriedItem() {
        int selected = this.minecraft.player.getInventory().selected;
        // Only records the slot, unlike Minecraft, which sends the server the newly selected slot
        // here.
        if (selected != this.carriedIndex) this.carriedIndex = selected;
    }

    /** Uses the held item on the block locally, numbered as a prediction, and sends the use to the server. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ensureHasSentCarriedItem();
        try (BlockStatePredictionHandler prediction = this.minecraft.level.getBlockStatePredictionHandler().startPredicting()) {
            int sequence = prediction.currentSequence();
            InteractionResult result = performUseItemOn(player, hand, hit);
            this.connection.send(new ServerboundUseItemOnPacket(hand, hit, sequence));
            return result;
        }
    }

    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        ItemStack stack = player.getItemInHand(hand);
        if (this.localPlayerMode == GameType.SPECTATOR) return InteractionResult.SUCCESS;
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getItemInHand(InteractionHand.OFF_HAND).isEmpty();
        boolean skipBlock = player.isSecondaryUseActive() && holding;
        if (!skipBlock) {
            BlockState state = this.minecraft.level.getBlockState(pos);
            ItemInteractionResult used = state.useItemOn(player.getItemInHand(hand), this.minecraft.level, player, hand, hit);
            if (used.consumesAction()) return used.result();
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(this.minecraft.level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        // Minecraft also skips the item's use while that item is on cooldown; this stub has no
        // cooldown check.
        if (stack.isEmpty()) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (this.localPlayerMode.isCreative()) {
            int count = stack.getCount();
            InteractionResult result = stack.useOn(context);
            stack.setCount(count);
            return result;
        }
        return stack.useOn(context);
    }
}
