/*
 * Holds two slab halves in one block position and routes block callbacks to whichever half the
 * player aims at. The half pair and each half's own block entity data live in
 * MixedSlabBlockEntity, reached through MixedSlabs. The block state carries only the split axis
 * plus LIGHT, OPAQUE and WEATHERING, which the registered properties read for lighting and
 * occlusion. Breaking takes its speed and effects from the aimed half, then awards stats and that
 * half's drops. breakHalf puts the surviving half back as a normal block. Random ticks age the
 * halves that can age, and honeycomb waxes only the aimed half.
 */
package dev.zalvenex.offgrid.slab;

import com.mojang.serialization.MapCodec;

import dev.zalvenex.offgrid.platform.Services;
import dev.zalvenex.offgrid.world.BlockEntities;
import dev.zalvenex.offgrid.world.MovingBlockData;
import dev.zalvenex.offgrid.world.MovingBlockDataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_174;
import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5547;
import net.minecraft.class_5712;
import net.minecraft.class_5819;
import net.minecraft.class_5953;
import net.minecraft.class_8567;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

/**
 * The shared block for mixed slab combinations. Carries no appearance of its own: the combined half pair is stored in
 * its {@link MixedSlabBlockEntity}.
 */
public class MixedSlabBlock extends class_2237 {

    /**
     * Rebuilds the block from its properties alone, which is the codec the entity-block base class
     * asks for.
     */
    public static final MapCodec<MixedSlabBlock> CODEC = method_54094(MixedSlabBlock::new);

    /** The axis along which the two halves are split. */
    public static final class_2754<class_2350.class_2351> AXIS = class_2741.field_12496;

    /** The light level the block emits. */
    public static final class_2758 LIGHT = class_2758.method_11867("light", 0, 15);

    /** Whether the block is opaque. */
    public static final class_2746 OPAQUE = class_2746.method_11825("opaque");

    /** Whether the block receives random ticks to weather its halves. */
    public static final class_2746 WEATHERING = class_2746.method_11825("weathering");

    private static final float WEATHER_CHANCE = 0.05688889F;

    public MixedSlabBlock(class_4970.class_2251 properties) {
        super(properties);

        // By default the split is vertical, the block gives no light, it is opaque, and it gets no
        // random ticks until WEATHERING is set.
        method_9590(field_10647.method_11664()
                .method_11657(AXIS, class_2350.class_2351.field_11052)
                .method_11657(LIGHT, 0)
                .method_11657(OPAQUE, true)
                .method_11657(WEATHERING, false)
        );
    }

    @Override
    public MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // All four properties must be registered here, or setting them on the default state in the
        // constructor fails.
        builder.method_11667(AXIS, LIGHT, OPAQUE, WEATHERING);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public class_2498 method_9573(class_2680 state) {
        // When MixedSlabs reports a placed half, the sound comes from that half. Otherwise the
        // block uses its own sound.
        class_2680 placed = MixedSlabs.placedHalf();

        return placed == null ? super.method_9573(state) : placed.method_26231();
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return Services.PLATFORM.createMixedSlabEntity(pos, state);
    }

    /**
     * Returns the half that the player targets, if known.
     */
    protected static @Nullable class_2680 targetedHalf(class_2680 state, class_1922 level, class_2338 pos, class_1657 player) {
        // Returns null when the block entity or that half is unavailable. Every caller then falls
        // back to the default behaviour.
        return MixedSlabs.half(level, pos, MixedSlabs.targetsSecond(player, pos, state.method_11654(AXIS)));
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // outline only the half the player targets
        if (context instanceof class_3727 entityContext && entityContext.method_32480() instanceof class_1657 player) {
            // Contexts without a player get the full cube below.
            return MixedSlabs.halfShape(state.method_11654(AXIS), MixedSlabs.targetsSecond(player, pos, state.method_11654(AXIS)));
        }
        return class_259.method_1077();
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Collision is always the full cube, whatever the halves are.
        return class_259.method_1077();
    }

    @Override
    public class_265 method_25959(class_2680 state, class_1922 level, class_2338 pos) {
        return class_259.method_1077();
    }

    @Override
    public class_265 method_9571(class_2680 state, class_1922 level, class_2338 pos) {
        // A non-opaque combination culls nothing, so the faces of neighbouring blocks behind it
        // still render.
        return state.method_11654(OPAQUE) ? class_259.method_1077() : class_259.method_1073();
    }

    @Override
    public boolean method_9526(class_2680 state) {
        return !state.method_11654(OPAQUE);
    }

    @Override
    public boolean method_9579(class_2680 state, class_1922 level, class_2338 pos) {
        return false;
    }

    @Override
    public float method_9594(class_2680 state, class_1657 player, class_1922 level, class_2338 pos) {
        class_2680 half = targetedHalf(state, level, pos, player);

        // Break speed is that of the aimed half, so two different halves in one block can break at
        // different rates.
        return half == null ? super.method_9594(state, player, level, pos) : half.method_26165(player, level, pos);
    }

    @Override
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        class_2680 half = targetedHalf(state, level, pos, player);

        if (half == null) {
            // Without a known half, the block breaks as a normal block.
            return super.method_9576(level, pos, state, player);
        }

        // 2001: block break particles and sound
        level.method_8444(player, 2001, pos, class_2248.method_9507(half));
        // The particles, sound and game event use the aimed half instead of the combined block.
        // The state is returned unchanged.
        level.method_43276(class_5712.field_28165, pos, class_5712.class_7397.method_43286(player, half));

        return state;
    }

    @Override
    public void method_9556(
            class_1937 level,
            class_1657 player,
            class_2338 pos,
            class_2680 state,
            @Nullable class_2586 blockEntity,
            class_1799 tool
    ) {
        // An entity that is not complete is treated as absent, which leads to the default
        // handling.
        MixedSlabBlockEntity entity = blockEntity instanceof MixedSlabBlockEntity mixed && mixed.isComplete() ? mixed : null;
        boolean targeted = MixedSlabs.targetsSecond(player, pos, state.method_11654(AXIS));
        class_2680 half = entity == null ? null : entity.getHalf(targeted);

        if (half == null) {
            super.method_9556(level, player, pos, state, blockEntity, tool);
            return;
        }

        // break mechanics use the targeted half alone, so its own drops resolve rather than both
        player.method_7259(class_3468.field_15427.method_14956(half.method_26204()));
        player.method_7322(0.005F); // BLOCK_EXHAUSTION

        // The aimed half's own entity is passed on so that its drops can use that half's data.
        class_2586 halfEntity = entity.getHalfEntity(targeted);

        // Drops run inside MixedSlabs.viewingHalf, which receives the aimed half and its entity
        // for this position.
        MixedSlabs.viewingHalf(
                level, pos, half, halfEntity,
                () -> class_2248.method_9511(half, level, pos, halfEntity, player, tool)
        );
    }

    /**
     * Breaks the targeted half of a mixed block, leaving the other half in place with its block entity data restored.
     *
     * @return {@code true} if the block was replaced by the remaining half
     */
    public static boolean breakHalf(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        MixedSlabBlockEntity entity = MixedSlabs.entity(level, pos);

        if (entity == null) {
            return false;
        }

        // The half that stays is the one the player is not aiming at.
        boolean remainingSecond = !MixedSlabs.targetsSecond(player, pos, state.method_11654(AXIS));
        class_2680 remaining = entity.getHalf(remainingSecond);

        if (remaining == null) {
            return false;
        }

        // Its data is saved before the state changes, because replacing the block removes this
        // block entity.
        class_2487 kept = entity.saveHalfEntity(remainingSecond);

        // Flags 3 notify neighbours and clients. On the client the 8 flag is added as well, giving
        // 11.
        if (!level.method_8652(pos, remaining, level.method_8608() ? 11 : 3)) {
            return false;
        }

        // Data is restored only when the remaining half had saved data and the new block created
        // an entity to receive it.
        class_2586 restored = kept == null ? null : level.method_8321(pos);

        if (restored != null) {
            BlockEntities.load(restored, kept, level.method_30349());
            restored.method_5431();

            // A block update with an unchanged state sends the restored data to clients.
            level.method_8413(pos, remaining, remaining, 3);
        }

        return true;
    }

    @Override
    public boolean method_9542(class_2680 state) {
        // Random ticks happen only when WEATHERING is true.
        return state.method_11654(WEATHERING);
    }

    @Override
    public void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        MixedSlabBlockEntity entity = MixedSlabs.entity(level, pos);

        if (entity == null) {
            return;
        }

        // Each half rolls separately, so one tick can age neither half, one of them, or both.
        class_2680 first = weather(entity.getFirst(), level, pos, random);
        class_2680 second = weather(entity.getSecond(), level, pos, random);

        // A reference comparison is enough here, because weather returns the same object when
        // nothing changed.
        if (first != entity.getFirst() || second != entity.getSecond()) {
            MixedSlabs.replaceHalves(level, pos, entity, first, second);
        }
    }

    private static class_2680 weather(class_2680 half, class_3218 level, class_2338 pos, class_5819 random) {
        // Ages a half only if its block can age and the roll is below WEATHER_CHANCE. If no next
        // stage exists, the half stays as it was.
        return half.method_26204() instanceof class_5547<?> aging
                && !(random.method_43057() >= WEATHER_CHANCE)
                ? aging.method_31639(half).orElse(half)
                : half;
    }

    @Override
    public class_9062 method_55765(
            class_1799 stack,
            class_2680 state,
            class_1937 level,
            class_2338 pos,
            class_1657 player,
            class_1268 hand,
            class_3965 hit
    ) {
        // A successful wax gives a success that depends on the side. Anything else passes on to
        // the default block interaction.
        return wax(stack, state, level, pos, player, hit) ? class_9062.method_55644(level.method_8608()) : class_9062.field_47731;
    }

    private boolean wax(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!(stack.method_7909() instanceof class_5953)) {
            return false;
        }

        MixedSlabBlockEntity entity = MixedSlabs.entity(level, pos);

        if (entity == null) {
            return false;
        }

        // The aimed half is taken from the hit result here, not from the player's view.
        boolean second = MixedSlabs.targetsSecond(hit, pos, state.method_11654(AXIS));
        Optional<class_2680> waxed = class_5953.method_34720(entity.getHalf(second));

        if (waxed.isEmpty()) {
            return false;
        }

        // The item-used-on-block criterion fires only for server players.
        if (player instanceof class_3222 serverPlayer) {
            class_174.field_24478.method_23889(serverPlayer, pos, stack);
        }

        // Players with the creative ability keep their honeycomb.
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }

        // only the targeted half is waxed
        MixedSlabs.replaceHalf(level, pos, second, waxed.get());
        // The game event reads the block state after the half has been replaced.
        level.method_43276(class_5712.field_28733, pos, class_5712.class_7397.method_43286(player, level.method_8320(pos)));
        // 3003: wax-on particles and sound
        level.method_8444(player, 3003, pos, 0);

        return true;
    }

    @Override
    public List<class_1799> method_9560(class_2680 state, class_8567.class_8568 params) {
        class_2586 blockEntity = params.method_51876(class_181.field_1228);

        // Drop the halves as if they were placed independently — never the combined property set
        if (blockEntity instanceof MixedSlabBlockEntity entity && entity.isComplete()) {
            // Each half produces its own loot, with its own entity data.
            return dropHalves(
                    state, params,
                    entity.getFirst(), entity.getSecond(),
                    entity.getHalfEntity(false),
                    entity.getHalfEntity(true),
                    blockEntity
            );
        }

        // a moving block entity may carry a snapshot of the halves
        MovingBlockData moving = blockEntity instanceof MovingBlockDataHolder holder ? holder.offgrid$getMovingBlockData() : null;

        // Halves from a moving snapshot drop without any entity data.
        if (moving != null && moving.hasHalves()) {
            return dropHalves(state, params, moving.first(), moving.second(), null, null, blockEntity);
        }

        // When there is neither a complete entity nor a snapshot, the combined block drops
        // nothing.
        return List.of();
    }

    private static List<class_1799> dropHalves(
            class_2680 state,
            class_8567.class_8568 params,
            class_2680 first,
            class_2680 second,
            @Nullable class_2586 firstEntity,
            @Nullable class_2586 secondEntity,
            @Nullable class_2586 original
    ) {
        List<class_1799> drops = new ArrayList<>(halfDrops(params, first, firstEntity));

        drops.addAll(halfDrops(params, second, secondEntity));

        // halfDrops leaves the builder holding the second half. These two lines put back the
        // combined state and the original entity for any later use of params.
        params.method_51874(class_181.field_1224, state);
        params.method_51877(class_181.field_1228, original);

        return drops;
    }

    private static List<class_1799> halfDrops(class_8567.class_8568 params, class_2680 half, @Nullable class_2586 halfEntity) {
        // Each half's loot runs with its own state and entity set in the builder, so loot tables
        // that read them see that half rather than the mixed block.
        params.method_51874(class_181.field_1224, half);
        params.method_51877(class_181.field_1228, halfEntity);

        return half.method_26189(params);
    }
}
