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

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

/**
 * One moved block: a block state drawn at an offset from its host cell, with an optional block entity.
 */
public final class Overlay {
	public static final Codec<Overlay> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.INT.fieldOf("id").forGetter(Overlay::getId),
			BlockState.CODEC.fieldOf("state").forGetter(Overlay::getState),
			Vec3.CODEC.fieldOf("offset").forGetter(Overlay::getOffset),
			CompoundTag.CODEC.optionalFieldOf("block_entity").forGetter(overlay -> Optional.ofNullable(overlay.saveBlockEntity()))
		)
		.apply(instance, (id, state, offset, tag) -> new Overlay(id, state, offset, tag.orElse(null))));

	private final int id;
	private final Vec3 offset;
	/**
	 * state is the only field that is both mutable and volatile, so a replacement made by setState
	 * is visible to later getState calls on any thread.
	 */
	private volatile BlockState state;
	private @Nullable CompoundTag blockEntityTag;
	private @Nullable BlockEntity blockEntity;
	private @Nullable BlockEntityTicker<BlockEntity> ticker;
	/**
	 * False makes getTicker recompute. True with a null ticker means the overlay does not tick.
	 */
	private boolean tickerResolved;

	public Overlay(int id, BlockState state, Vec3 offset, @Nullable CompoundTag blockEntityTag) {
		this.id = id;
		this.state = state;
		this.offset = offset;
		this.blockEntityTag = blockEntityTag;
	}

	/** Identity of this moved block. */
	public int getId() {
		return this.id;
	}

	public BlockState getState() {
		return this.state;
	}

	public Vec3 getOffset() {
		return this.offset;
	}

	public @Nullable CompoundTag getBlockEntityTag() {
		return this.blockEntityTag;
	}

	public @Nullable BlockEntity getBlockEntity() {
		return this.blockEntity;
	}

	/** Replaces the state, keeping the block entity only while the block is unchanged and still has one. */
	public void setState(BlockState state) {
		// The block the entity or its saved tag belongs to: the live entity's, or else the
		// previous state's.
		Block previous = this.blockEntity == null ? this.state.getBlock() : this.blockEntity.getBlockState().getBlock();
		this.state = state;
		this.tickerResolved = false;

		// A change of block, or a state for which hasBlockEntity is false, drops the live entity,
		// if any, and the tag, loaded or not, so old data never loads into a different block.
		// Otherwise the entity simply takes the new state.
		if (previous != state.getBlock() || !state.hasBlockEntity()) {
			this.discardBlockEntity();
			this.blockEntityTag = null;
			return;
		}

		if (this.blockEntity != null) {
			this.blockEntity.setBlockState(state);
		}
	}

	/** The runtime block entity attached to the overlay, creating it on first use. */
	public @Nullable BlockEntity materialize(Level level, BlockPos host) {
		// An existing entity is reused, and is moved with setLevel only when it belongs to
		// another level.
		if (this.blockEntity != null) {
			if (this.blockEntity.getLevel() != level) {
				this.blockEntity.setLevel(level);
			}

			return this.blockEntity;
		}

		if (!(this.state.getBlock() instanceof EntityBlock entityBlock)) {
			return null;
		}

		// The new entity is created at host, linked back to this overlay through the
		// OverlayBlockEntity cast, filled from any saved tag, and then given the level.
		// tickerResolved is reset because there is now an entity that may tick.
		BlockEntity created = entityBlock.newBlockEntity(host.immutable(), this.state);

		if (created == null) {
			return null;
		}

		((OverlayBlockEntity) created).offgrid$setOverlay(this);

		if (this.blockEntityTag != null) {
			BlockEntities.load(created, this.blockEntityTag, level.registryAccess());
		}

		created.setLevel(level);
		this.blockEntity = created;
		this.tickerResolved = false;
		return created;
	}

	/**
	 * The tag is always replaced, even by null. It is loaded into the live entity only when both
	 * exist, so a null tag leaves the live entity untouched.
	 */
	public void loadBlockEntity(Level level, @Nullable CompoundTag tag) {
		this.blockEntityTag = tag;

		if (this.blockEntity != null && tag != null) {
			BlockEntities.load(this.blockEntity, tag, level.registryAccess());
		}
	}

	public @Nullable CompoundTag saveBlockEntity() {
		BlockEntity current = this.blockEntity;

		// The tag is refreshed only from a live entity that passes isRemoved and has a level;
		// otherwise the last stored tag is returned as it is.
		if (current != null && !current.isRemoved() && current.getLevel() != null) {
			this.blockEntityTag = BlockEntities.save(current, current.getLevel().registryAccess());
		}

		return this.blockEntityTag;
	}

	public void discardBlockEntity() {
		if (this.blockEntity != null) {
			this.blockEntity.setRemoved();
			this.blockEntity = null;
		}

		this.ticker = null;
		this.tickerResolved = false;
	}

	public @Nullable BlockEntityTicker<BlockEntity> getTicker(Level level) {
		if (this.tickerResolved) {
			return this.ticker;
		}

		this.tickerResolved = true;
		this.ticker = null;

		if (this.blockEntity != null && this.state.getBlock() instanceof EntityBlock entityBlock) {
			this.ticker = entityBlock.getTicker(level, this.state, (BlockEntityType<BlockEntity>) this.blockEntity.getType());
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
	public boolean isSamePlacement(BlockState state, Vec3 offset) {
		// Only the block is compared, not the full state, and the offsets match when distanceToSqr
		// between them is under 1.0E-6.
		return this.state.getBlock() == state.getBlock() && this.offset.distanceToSqr(offset) < 1.0E-6;
	}

}
