// Stand-in for Minecraft's Player: a living entity with an inventory, abilities and a reach.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = this.inventoryMenu;
    private ItemStack offhand = ItemStack.EMPTY;
    private boolean shiftKeyDown;
    private float exhaustion;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public GameProfile getGameProfile() { return this.gameProfile; }
    public Inventory getInventory() { return this.inventory; }
    public Abilities getAbilities() { return this.abilities; }
    public abstract boolean isCreative();

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? this.inventory.getSelected() : this.offhand;
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) this.inventory.setItem(this.inventory.selected, stack);
        else this.offhand = stack;
    }

    public boolean isShiftKeyDown() { return this.shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isSecondaryUseActive() { return this.shiftKeyDown; }

    @Override
    public float getEyeHeight() {
        // Fixed for any pose, where Minecraft's eye height drops when crouching or swimming.
        return 1.62F;
    }

    public double blockInteractionRange() {
        // Fixed, where Minecraft reads the player's block interaction range attribute.
        return 4.5;
    }

    /** Whether the block is within reach of the eyes, plus the given slack. */
    public boolean canInteractWithBlock(BlockPos pos, double slack) {
        double range = blockInteractionRange() + slack;
        return new AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    public boolean mayBuild() {
        return this.abilities.mayBuild;
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        return this.abilities.mayBuild;
    }

    public boolean blockActionRestricted(Level level, BlockPos pos, GameType mode) {
        return mode.isBlockPlacingRestricted() && !mayBuild();
    }

    public float getDestroySpeed(BlockState state) {
        // Only the held item's speed; Minecraft also applies efficiency, haste, mining fatigue and
        // the underwater and airborne slowdowns.
        return getMainHandItem().getItem().getDestroySpeed(getMainHandItem(), state);
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        // Always true, where Minecraft requires the right tool for blocks that need one.
        return true;
    }

    public void causeFoodExhaustion(float amount) {
        if (!this.abilities.invulnerable) this.exhaustion = Math.min(this.exhaustion + amount, 40.0F);
    }

    public void awardStat(Stat<?> stat) {
    }

    public void openTextEdit(SignBlockEntity sign, boolean frontText) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
