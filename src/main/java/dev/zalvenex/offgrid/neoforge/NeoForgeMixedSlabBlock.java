/*
 * Makes a block holding two slab halves answer NeoForge's block queries the way the relevant half
 * would. A query goes to one half when a point picks it: an entity's position through under, a
 * click location or hit result through MixedSlabs.targetsSecond, or the parent class's targeted
 * half. Without such a point, MixedSlabs.half(level, pos, true) chooses. Explosion resistance,
 * flammability and fire spread take the larger value of the two halves. When the halves are
 * unknown, queries fall back to the parent class or to a default such as 0, ItemStack.EMPTY or the
 * given map color.
 */
package dev.zalvenex.offgrid.neoforge;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbility;

import org.jetbrains.annotations.Nullable;

/** NeoForge block extensions of the mixed slab, answered by the half concerned where one is known. */
public class NeoForgeMixedSlabBlock extends MixedSlabBlock {
    public NeoForgeMixedSlabBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** The half containing {@code point}, or null when the halves are unknown. */
    @Nullable
    private BlockState under(BlockState state, BlockGetter level, BlockPos pos, Vec3 point) {
        // The block's AXIS property decides which coordinate of the point separates the two
        // halves. MixedSlabs.half then returns that half's state, or null.
        return MixedSlabs.half(level, pos, MixedSlabs.containsSecond(point, pos, state.getValue(AXIS)));
    }

    /**
     * breakHalf runs first. If it returns true, the parent's whole-block removal is skipped by
     * short-circuit, so the parent runs only when breakHalf returns false.
     */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos,
            Player player, boolean willHarvest, FluidState fluid) {
        return breakHalf(level, pos, state, player)
                || super.onDestroyedByPlayer(state, level, pos, player, willHarvest, fluid);
    }

    @Override
    public boolean canHarvestBlock(BlockState state, BlockGetter level, BlockPos pos, Player player) {
        // Harvest checks ask about the half actually being broken.
        BlockState half = targetedHalf(state, level, pos, player);
        // A null half falls back to the parent's check for the whole block.
        return half == null ? super.canHarvestBlock(state, level, pos, player) : half.canHarvestBlock(level, pos, player);
    }

    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        // A half reported by MixedSlabs.placedHalf takes precedence over any targeting.
        BlockState half = MixedSlabs.placedHalf();
        if (half != null) return half.getSoundType(level, pos, entity);
        // A player whose on-position is some other block gets the half it targets. Any other
        // entity, including a player standing on this block, gets the half under its position.
        // With no entity, the half chosen with true is used.
        BlockState under = entity instanceof Player player && !pos.equals(player.getOnPosLegacy())
                ? targetedHalf(state, level, pos, player)
                : entity != null ? under(state, level, pos, entity.position()) : MixedSlabs.half(level, pos, true);
        return under == null ? super.getSoundType(state, level, pos, entity) : under.getSoundType(level, pos, entity);
    }

    public MapColor getMapColor(BlockState state, BlockGetter level, BlockPos pos,
            MapColor defaultColor) {
        BlockState half = MixedSlabs.half(level, pos, true);
        return half == null ? defaultColor : half.getMapColor(level, pos);
    }

    @Override
    public float getFriction(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        // Friction follows the half under the entity, so an entity on the more slippery half moves
        // as it would on that half.
        BlockState half = entity == null ? MixedSlabs.half(level, pos, true)
                : under(state, level, pos, entity.position());
        return half == null ? super.getFriction(state, level, pos, entity) : half.getFriction(level, pos, entity);
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos,
            Explosion explosion) {
        // The block resists as strongly as its stronger half: halves with resistances 6.0 and
        // 1200.0 give 1200.0.
        MixedSlabBlockEntity be = MixedSlabs.entity(level, pos);
        return be == null ? super.getExplosionResistance(state, level, pos, explosion)
                : Math.max(be.getFirst().getExplosionResistance(level, pos, explosion),
                        be.getSecond().getExplosionResistance(level, pos, explosion));
    }

    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        MixedSlabBlockEntity be = MixedSlabs.entity(level, pos);
        // Without a block entity the block counts as not flammable; otherwise the more flammable
        // half decides.
        return be == null ? 0 : Math.max(be.getFirst().getFlammability(level, pos, direction),
                be.getSecond().getFlammability(level, pos, direction));
    }

    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        MixedSlabBlockEntity be = MixedSlabs.entity(level, pos);
        // Same rule as flammability: 0 without a block entity, else the larger of the two halves.
        return be == null ? 0 : Math.max(be.getFirst().getFireSpreadSpeed(level, pos, direction),
                be.getSecond().getFireSpreadSpeed(level, pos, direction));
    }

    @Nullable
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ItemAbility ability, boolean simulate) {
        // The tool modifies only the clicked half, and only if the result keeps the half's shape.
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        MixedSlabBlockEntity be = MixedSlabs.entity(level, pos);
        // With no block entity there are no halves to modify, and null reports that the tool does
        // nothing here.
        if (be == null) return null;
        Direction.Axis axis = state.getValue(AXIS);
        boolean second = MixedSlabs.targetsSecond(context.getClickLocation(), pos, axis);
        BlockState half = be.getHalf(second);
        BlockState modified = half.getToolModifiedState(context, ability, simulate);
        // Refuses a missing result, an unchanged half, or a result that MixedSlabs.keepsShape
        // rejects against the current half.
        if (modified == null || modified == half || !MixedSlabs.keepsShape(modified, half)) return null;
        BlockState newFirst = second ? be.getFirst() : modified;
        BlockState newSecond = second ? modified : be.getSecond();
        // A simulated call only computes the resulting state; the block entity keeps its halves.
        if (!simulate) be.setHalves(newFirst, newSecond);
        return MixedSlabs.mixedState(axis, newFirst, newSecond);
    }

    public ItemStack getCloneItemStack(BlockState state, HitResult target,
            LevelReader level, BlockPos pos, Player player) {
        BlockState half = MixedSlabs.half(level, pos,
                MixedSlabs.targetsSecond(target, pos, state.getValue(AXIS)));
        return half == null ? ItemStack.EMPTY : half.getCloneItemStack(target, level, pos, player);
    }

    public boolean addRunningEffects(BlockState state, Level level, BlockPos pos, Entity entity) {
        BlockState under = under(state, level, pos, entity.position());
        if (under == null) return false;
        Vec3 motion = entity.getDeltaMovement();
        BlockPos at = entity.blockPosition();
        // Each offset is a value in [0,1) minus 0.5, times the entity's width, so it lands within
        // half a width on either side of the entity.
        double x = entity.getX() + (level.getRandom().nextDouble() - 0.5D) * entity.getBbWidth();
        double z = entity.getZ() + (level.getRandom().nextDouble() - 0.5D) * entity.getBbWidth();
        // When the entity's block column differs from pos, the coordinate is clamped into this
        // block: with pos x 10 and a particle at 11.3, x becomes 11.0.
        if (at.getX() != pos.getX()) x = Mth.clamp(x, pos.getX(), pos.getX() + 1.0D);
        if (at.getZ() != pos.getZ()) z = Mth.clamp(z, pos.getZ(), pos.getZ() + 1.0D);
        // Particles start just above the entity's feet and move opposite to its horizontal motion
        // at four times its speed. Returning true reports the effect as handled.
        level.addParticle(particle(under, pos), x, entity.getY() + 0.1D, z, motion.x * -4.0D, 1.5D, motion.z * -4.0D);
        return true;
    }

    public boolean addLandingEffects(BlockState state, ServerLevel level, BlockPos pos,
            BlockState stateAgain, LivingEntity entity, int count) {
        BlockState under = under(state, level, pos, entity.position());
        if (under == null) return false;
        // Spawns count particles at the entity's position with zero spread and speed 0.15.
        level.sendParticles(particle(under, pos), entity.getX(), entity.getY(), entity.getZ(), count, 0.0D, 0.0D, 0.0D, 0.15F);
        return true;
    }

    private BlockParticleOption particle(BlockState half, BlockPos pos) {
        return new BlockParticleOption(ParticleTypes.BLOCK, half).setPos(pos);
    }
}
