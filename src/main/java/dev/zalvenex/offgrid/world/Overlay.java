/*
 * Holds one moved block: an id, a state, a fixed offset, and either a saved block entity tag or a
 * live block entity built from that tag on demand. The tag is the persistent form, because CODEC
 * writes the result of saveBlockEntity and reads it back as the tag. materialize turns the tag
 * into a live entity, saveBlockEntity refreshes the tag from it, and setState or
 * discardBlockEntity drop the entity. The ticker is resolved lazily and cached until the state or
 * the entity changes.
 */
package dev.zalvenex.offgrid.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * One moved block: a block state drawn at an offset from its host cell, with an optional block entity.
 */
public final class Overlay {
	public static final Codec<Overlay> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.INT.fieldOf("id").forGetter(Overlay::getId),
			class_2680.field_24734.fieldOf("state").forGetter(Overlay::getState),
			class_243.field_38277.fieldOf("offset").forGetter(Overlay::getOffset),
			class_2487.field_25128.optionalFieldOf("block_entity").forGetter(overlay -> Optional.ofNullable(overlay.saveBlockEntity()))
		)
		.apply(instance, (id, state, offset, tag) -> new Overlay(id, state, offset, tag.orElse(null))));

	private final int id;
	private final class_243 offset;
	/**
	 * state is the only field that is both mutable and volatile, so a replacement made by setState
	 * is visible to later getState calls on any thread.
	 */
	private volatile class_2680 state;
	private @Nullable class_2487 blockEntityTag;
	private @Nullable class_2586 blockEntity;
	private @Nullable class_5558<class_2586> ticker;
	/**
	 * False makes getTicker recompute. True with a null ticker means the overlay does not tick.
	 */
	private boolean tickerResolved;

	public Overlay(int id, class_2680 state, class_243 offset, @Nullable class_2487 blockEntityTag) {
		this.id = id;
		this.state = state;
		this.offset = offset;
		this.blockEntityTag = blockEntityTag;
	}

	/** Identity of this moved block. */
	public int getId() {
		return this.id;
	}

	public class_2680 getState() {
		return this.state;
	}

	public class_243 getOffset() {
		return this.offset;
	}

	public @Nullable class_2487 getBlockEntityTag() {
		return this.blockEntityTag;
	}

	public @Nullable class_2586 getBlockEntity() {
		return this.blockEntity;
	}

	/** Replaces the state, keeping the block entity only while the block is unchanged and still has one. */
	public void setState(class_2680 state) {
		this.state = state;
		this.tickerResolved = false;

		if (this.blockEntity == null) {
			return;
		}

		// A change of block, or a state for which method_31709 is false, drops both the live
		// entity and its tag, so old data never loads into a different block. Otherwise the entity
		// simply takes the new state.
		if (this.blockEntity.method_11010().method_26204() != state.method_26204() || !state.method_31709()) {
			this.discardBlockEntity();
			this.blockEntityTag = null;
			return;
		}

		this.blockEntity.method_31664(state);
	}

	/** The runtime block entity attached to the overlay, creating it on first use. */
	public @Nullable class_2586 materialize(class_1937 level, class_2338 host) {
		// An existing entity is reused, and is moved with method_31662 only when it belongs to
		// another level.
		if (this.blockEntity != null) {
			if (this.blockEntity.method_10997() != level) {
				this.blockEntity.method_31662(level);
			}

			return this.blockEntity;
		}

		if (!(this.state.method_26204() instanceof class_2343 entityBlock)) {
			return null;
		}

		// The new entity is created at host, linked back to this overlay through the
		// OverlayBlockEntity cast, filled from any saved tag, and then given the level.
		// tickerResolved is reset because there is now an entity that may tick.
		class_2586 created = entityBlock.method_10123(host.method_10062(), this.state);

		if (created == null) {
			return null;
		}

		((OverlayBlockEntity) created).offgrid$setOverlay(this);

		if (this.blockEntityTag != null) {
			BlockEntities.load(created, this.blockEntityTag, level.method_30349());
		}

		created.method_31662(level);
		this.blockEntity = created;
		this.tickerResolved = false;
		return created;
	}

	/**
	 * The tag is always replaced, even by null. It is loaded into the live entity only when both
	 * exist, so a null tag leaves the live entity untouched.
	 */
	public void loadBlockEntity(class_1937 level, @Nullable class_2487 tag) {
		this.blockEntityTag = tag;

		if (this.blockEntity != null && tag != null) {
			BlockEntities.load(this.blockEntity, tag, level.method_30349());
		}
	}

	public @Nullable class_2487 saveBlockEntity() {
		class_2586 current = this.blockEntity;

		// The tag is refreshed only from a live entity that passes method_11015 and has a level;
		// otherwise the last stored tag is returned as it is.
		if (current != null && !current.method_11015() && current.method_10997() != null) {
			this.blockEntityTag = BlockEntities.save(current, current.method_10997().method_30349());
		}

		return this.blockEntityTag;
	}

	public void discardBlockEntity() {
		if (this.blockEntity != null) {
			this.blockEntity.method_11012();
			this.blockEntity = null;
		}

		this.ticker = null;
		this.tickerResolved = false;
	}

	public @Nullable class_5558<class_2586> getTicker(class_1937 level) {
		if (this.tickerResolved) {
			return this.ticker;
		}

		this.tickerResolved = true;
		this.ticker = null;

		if (this.blockEntity != null && this.state.method_26204() instanceof class_2343 entityBlock) {
			this.ticker = entityBlock.method_31645(level, this.state, this.blockEntity.method_11017());
		}

		return this.ticker;
	}

	/**
	 * Pins the ticker to null until setState, materialize or discardBlockEntity reset
	 * tickerResolved.
	 */
	public void stopTicking() {
		this.ticker = null;
		this.tickerResolved = true;
	}

	/** True when the offered state's block and offset match this overlay's. */
	public boolean isSamePlacement(class_2680 state, class_243 offset) {
		// Only the block is compared, not the full state, and the offsets match when method_1025
		// between them is under 1.0E-6.
		return this.state.method_26204() == state.method_26204() && this.offset.method_1025(offset) < 1.0E-6;
	}

}
