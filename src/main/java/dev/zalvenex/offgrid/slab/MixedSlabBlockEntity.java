/*
 * Keeps the two half block states of a mixed slab and, for each half, an optional nested block
 * entity that is built lazily from a stored NBT tag. Each half has three slots that must stay in
 * step: its state, its saved tag and its live entity. getHalfEntity builds the live entity from
 * the tag once a level is attached, saveHalfEntity refreshes the tag from the live entity, and
 * disposal drops the live entity. setHalves and read decide whether existing half entities survive
 * a change of state, and all saving goes through saveHalfEntity so tags follow the live entities.
 * Client updates carry the full saved NBT.
 */
package dev.zalvenex.offgrid.slab;

import dev.zalvenex.offgrid.registry.OffgridBlocks;
import dev.zalvenex.offgrid.world.BlockEntities;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;
import net.minecraft.class_7871;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the two half states of a {@link MixedSlabBlock}.
 * Each half may have its own block entity.
 */
public class MixedSlabBlockEntity extends class_2586 {

    /**
     * NBT keys for the two half states and their nested block entity tags; write and read must use
     * the same keys.
     */
    private static final String FIRST = "first";
    private static final String SECOND = "second";
    private static final String FIRST_ENTITY = "first_block_entity";
    private static final String SECOND_ENTITY = "second_block_entity";

    @Nullable private class_2680 first;
    @Nullable private class_2680 second;
    /**
     * Saved tags are the source for lazily created half entities and are refreshed from them on
     * save; a tag may exist with no entity while no level is attached.
     */
    @Nullable private class_2487 firstEntityTag;
    @Nullable private class_2487 secondEntityTag;
    /**
     * Live half entities made by getHalfEntity; they stay null until first requested inside a
     * level, and return to null after disposal.
     */
    @Nullable private class_2586 firstEntity;
    @Nullable private class_2586 secondEntity;

    /**
     * Create the block entity for a mixed slab.
     *
     * @param pos      The slab position.
     * @param state    The slab state.
     */
    public MixedSlabBlockEntity(class_2338 pos, class_2680 state) {
        super(OffgridBlocks.getMixedSlabEntity(), pos, state);
    }

    /** The first half. */
    @Nullable
    public class_2680 getFirst() {return first;}

    /** The second half. */
    @Nullable
    public class_2680 getSecond() {return second;}

    /** The first or the second half. */
    @Nullable
    public class_2680 getHalf(boolean second) {return second ? this.second : first;}

    /** Whether the entity has both stored halves and they are not empty. */
    public boolean isComplete() {
        // An air half counts as missing, so a slab holding an air half is incomplete for
        // MixedSlabs.entity and every helper built on it.
        return first != null && second != null && !first.method_26215() && !second.method_26215();
    }

    /**
     * Get or create a half state's block entity.
     *
     * @param second   {@code true} for the second half, {@code false} for the first.
     * @return The block entity, or {@code null} if the half has none.
     */
    @Nullable
    public synchronized class_2586 getHalfEntity(boolean second) {
        class_2680 state = getHalf(second);
        class_2586 entity = second ? secondEntity : firstEntity;

        // Returns null when the half is absent, reports no block entity, or its block cannot
        // create one, whatever entity or tag is cached.
        if (state == null || !state.method_31709() || !(state.method_26204() instanceof class_2343 blockEntity)) return null;

        if (entity != null) {
            // A cached entity created against another level is moved onto the current one; with no
            // current level it is returned as it is.
            if (entity.method_10997() != field_11863 && field_11863 != null) entity.method_31662(field_11863);
            return entity;
        }

        // Creation waits for a level because loading the tag needs the level's registries; the tag
        // stays stored until then.
        if (field_11863 == null) return null;
        entity = blockEntity.method_10123(field_11867, state);
        if (entity == null) return null;
        class_2487 tag = second ? secondEntityTag : firstEntityTag;
        // The stored tag is loaded into the fresh entity before the level is set, so it starts
        // with the half's saved data.
        if (tag != null) BlockEntities.load(entity, tag, field_11863.method_30349());

        entity.method_31662(field_11863);
        if (second) secondEntity = entity;
        else firstEntity = entity;
        return entity;
    }

    /** Serialise a half's block entity to NBT. */
    @Nullable
    public class_2487 saveHalfEntity(boolean second) {
        class_2586 entity = second ? secondEntity : firstEntity;
        // The tag is only refreshed when a live entity and a level both exist; otherwise the last
        // stored tag, possibly null, is returned unchanged.
        if (entity != null && field_11863 != null) {
            class_2487 tag = BlockEntities.save(entity, field_11863.method_30349());
            if (second) secondEntityTag = tag;
            else firstEntityTag = tag;
        }
        return second ? secondEntityTag : firstEntityTag;
    }

    /** Store a half's block entity NBT for lazy creation once the slab is in a level. */
    public void setHalfEntityTag(boolean second, @Nullable class_2487 tag) {
        if (second) {
            secondEntityTag = tag;
            // Dropping the live entity makes getHalfEntity rebuild it from the new tag the next
            // time it is asked for.
            disposeHalfEntity(true);
        } else {
            firstEntityTag = tag;
            disposeHalfEntity(false);
        }
        method_5431();
    }

    /** Swap the stored half entities by NBT. */
    public void swapHalfEntities() {
        // Both tags are captured from the live entities before disposal, since disposing first
        // would lose unsaved entity data; the tags are then crossed over, while the half states
        // themselves are left as they are.
        class_2487 first = saveHalfEntity(false);
        class_2487 second = saveHalfEntity(true);
        disposeHalfEntity(false);
        disposeHalfEntity(true);
        firstEntityTag = second;
        secondEntityTag = first;
    }

    private void disposeHalfEntity(boolean second) {
        class_2586 entity = second ? secondEntity : firstEntity;
        if (entity != null) entity.method_11012();
        if (second) secondEntity = null;
        else firstEntity = null;
    }

    /**
     * A half's entity and tag survive only when the block is unchanged and still has a block
     * entity; the entity then takes the new state, such as a rotated variant. Any other change,
     * including a null state on either side, discards both the entity and its tag.
     */
    private void keepHalfEntity(boolean second, @Nullable class_2680 previous, @Nullable class_2680 current) {
        boolean sameBlock = current != null && previous != null && current.method_26204() == previous.method_26204();
        if (sameBlock && current.method_31709()) {
            class_2586 entity = second ? secondEntity : firstEntity;
            if (entity != null) entity.method_31664(current);
            return;
        }
        disposeHalfEntity(second);
        if (second) secondEntityTag = null;
        else firstEntityTag = null;
    }

    @Override
    public void method_11012() {
        // Tags are saved before the half entities are disposed, so their data is still present for
        // a later write of this entity.
        super.method_11012();
        saveHalfEntity(false);
        saveHalfEntity(true);
        disposeHalfEntity(false);
        disposeHalfEntity(true);
    }

    /** Set or replace both halves. */
    public void setHalves(class_2680 first, class_2680 second) {
        // Must run before the fields are overwritten, since keepHalfEntity compares the new halves
        // with the previous ones.
        keepHalfEntity(false, this.first, first);
        keepHalfEntity(true, this.second, second);
        this.first = first;
        this.second = second;
        onHalvesChanged();
        method_5431();
        // Re-sends the unchanged outer state so listeners, clients included, pick up the new
        // halves.
        if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 11);
    }

    /** Serialise the halves and their block entity tags. */
    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        write(tag);
    }

    /** Deserialise the halves and their block entity tags. */
    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        read(tag, registries.method_46762(class_7924.field_41254));
    }

    /** Add both blockstates and block entity tags to a tag. */
    private void write(class_2487 tag) {
        if (first != null) tag.method_10566(FIRST, class_2512.method_10686(first));
        if (second != null) tag.method_10566(SECOND, class_2512.method_10686(second));
        // Tags come from saveHalfEntity, so a live half entity's current data is written rather
        // than an older tag.
        class_2487 firstEntityTag = saveHalfEntity(false);
        if (firstEntityTag != null) tag.method_10566(FIRST_ENTITY, firstEntityTag);
        class_2487 secondEntityTag = saveHalfEntity(true);
        if (secondEntityTag != null) tag.method_10566(SECOND_ENTITY, secondEntityTag);
    }

    /** Read both blockstates and block entity tags from a tag. */
    private void read(class_2487 tag, class_7871<class_2248> blocks) {
        // A missing key clears that half to null, so reading a tag without halves leaves the
        // entity incomplete.
        first = tag.method_10545(FIRST) ? class_2512.method_10681(blocks, tag.method_10562(FIRST)) : null;
        second = tag.method_10545(SECOND) ? class_2512.method_10681(blocks, tag.method_10562(SECOND)) : null;
        // Half states are assigned before the tags are handled, so loadHalfEntity can compare a
        // live entity's block with the new half.
        loadHalfEntity(false, tag.method_10545(FIRST_ENTITY) ? tag.method_10562(FIRST_ENTITY) : null);
        loadHalfEntity(true, tag.method_10545(SECOND_ENTITY) ? tag.method_10562(SECOND_ENTITY) : null);
        refreshClient();
    }

    private void loadHalfEntity(boolean second, @Nullable class_2487 tag) {
        class_2586 entity = second ? secondEntity : firstEntity;
        class_2680 state = getHalf(second);
        // A live entity is kept only when a tag is given and its block still matches the new half;
        // otherwise it is disposed and getHalfEntity later rebuilds it from the tag.
        if (entity != null && (tag == null || state == null || entity.method_11010().method_26204() != state.method_26204())) {
            disposeHalfEntity(second);
            entity = null;
        }
        if (second) secondEntityTag = tag;
        else firstEntityTag = tag;
        // A kept entity takes the new state and reloads the tag in place, so the same entity
        // object is reused across updates.
        if (entity != null && tag != null && field_11863 != null) {
            entity.method_31664(state);
            BlockEntities.load(entity, tag, field_11863.method_30349());
        }
    }

    /** Hook called after the halves are set or read. */
    protected void onHalvesChanged() {}

    /** Requests the client to re-render the updated blockstate(s). */
    private void refreshClient() {
        onHalvesChanged();
        // A render refresh is requested only on the client side; the server just keeps the data it
        // read.
        if (field_11863 != null && field_11863.method_8608()) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 8);
        }
    }

    /** The block entity data sent to clients. */
    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // Initial chunk data carries the full saved NBT, both halves and their nested tags
        // included.
        return method_58692(registries);
    }

    /** Bundle the entity data into a single update packet. */
    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
