/*
 * Carries mixed-slab halves and an assembled cell along with a moving block entity, so they can be
 * put back once the move ends. capture reads them at the source and stores them on the holder, and
 * restore reads them once, clears the holder, and reapplies them at the new position. On the
 * server the cell is assembled from the world, and its overlays are sent to tracking players. On
 * the client the cell is instead taken from the level's OffgridIndex, under the moving block's
 * packed position.
 */
package dev.zalvenex.offgrid.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zalvenex.offgrid.network.MovingCell;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/**
 * The source-level data carried by a moving off-grid host.
 */
public record MovingBlockData(
        @Nullable BlockState first,
        @Nullable BlockState second,
        @Nullable AssembledCell cell,
        Stationary stationary
) {
    public static final String KEY = "offgrid:moving_block";

    /**
     * Every field is optional, so null components are written as missing entries and read back as
     * null. stationary falls back to NONE when it is absent.
     */
    public static final Codec<MovingBlockData> CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                    BlockState.CODEC.optionalFieldOf("first").forGetter(data -> Optional.ofNullable(data.first())),
                    BlockState.CODEC.optionalFieldOf("second").forGetter(data -> Optional.ofNullable(data.second())),
                    AssembledCell.CODEC.optionalFieldOf("cell").forGetter(data -> Optional.ofNullable(data.cell())),
                    Stationary.CODEC.optionalFieldOf("stationary", Stationary.NONE).forGetter(MovingBlockData::stationary))
            .apply(instance, (first, second, cell, stationary) -> new MovingBlockData(
                    first.orElse(null), second.orElse(null), cell.orElse(null),
                    stationary)));

    /**
     * Captures the two halves of a mixed slab (or of a pending merge) plus the assembled
     * cell at the source position onto the moving block entity.
     */
    public static void capture(
            Level level,
            BlockPos source,
            BlockEntity moving,
            @Nullable MixedSlabs.Merge merge
    ) {
        // Only block entities that implement MovingBlockDataHolder can carry the data; any other
        // kind captures nothing.
        if (!(moving instanceof MovingBlockDataHolder holder)) {
            return;
        }
        BlockState first = null;
        BlockState second = null;
        Stationary stationary = Stationary.NONE;
        // A pending merge takes precedence over whatever slab block entity sits at source. Only a
        // merge supplies a stationary side; otherwise it stays NONE.
        if (merge != null) {
            first = merge.first();
            second = merge.second();
            stationary = merge.stationary();
        } else if (level.getBlockEntity(source) instanceof MixedSlabBlockEntity slab
                && slab.isComplete()) {
            // This branch is reached only for a complete mixed slab; an incomplete one leaves both
            // halves null.
            first = slab.getFirst();
            second = slab.getSecond();
        }
        AssembledCell cell = capturedCell(level, source, moving.getBlockPos());
        // When there are no halves and no cell, nothing is stored, and any earlier data on the
        // holder is left as it was.
        if (first != null || cell != null) {
            holder.offgrid$setMovingBlockData(new MovingBlockData(first, second, cell, stationary));
        }
    }

    private static @Nullable AssembledCell capturedCell(Level level, BlockPos source, BlockPos moving) {
        // The server sends a packet only when the cell has overlays. It keys the packet by the
        // moving block's packed position, the same key the client branch below looks up.
        if (level instanceof ServerLevel serverLevel) {
            AssembledCell cell = AssembledCell.assemble(serverLevel, source);
            if (cell != null && !cell.overlays().isEmpty()) {
                Cells.sendTracking(
                        serverLevel,
                        source,
                        OffgridNetwork.MOVING_CELL,
                        new MovingCell(moving.asLong(), cell));
            }
            return cell;
        }
        // On the client the lookup also removes the entry, and an entry older than the index's
        // lifetime yields null.
        OffgridIndex index = OffgridIndex.of(level);
        return index == null
                ? null
                : index.takeMovingCell(moving.asLong(), level.getGameTime());
    }

    /**
     * Restores captured mixed-slab halves and disassembles the captured cell at {@code pos}.
     */
    public static void restore(@Nullable Level level, BlockPos pos, BlockEntity moving) {
        // A null level or a non-holder block entity makes restore a no-op.
        if (level == null || !(moving instanceof MovingBlockDataHolder holder)) {
            return;
        }
        MovingBlockData data = holder.offgrid$getMovingBlockData();
        if (data == null) {
            return;
        }
        // The data is cleared before being reapplied, so a captured state is applied at most once.
        holder.offgrid$setMovingBlockData(null);
        // Halves go back only when both are present and the destination already has a mixed slab
        // block entity.
        if (data.hasHalves() && level.getBlockEntity(pos) instanceof MixedSlabBlockEntity slab) {
            slab.setHalves(data.first(), data.second());
        }
        // The cell is disassembled only on the server, with a fixed Rotation value, and then pos
        // is reevaluated.
        if (data.cell() != null && level instanceof ServerLevel serverLevel) {
            data.cell().disassemble(serverLevel, pos, Rotation.NONE);
            AssembledCell.reevaluate(serverLevel, List.of(pos));
        }
    }

    /**
     * A merge or slab can supply first without second; such data has no halves and is not
     * restored.
     */
    public boolean hasHalves() {
        return first != null && second != null;
    }

    /**
     * Serialized by the lowercase names passed to each constant, through the string-representable
     * codec.
     */
    public enum Stationary implements StringRepresentable {
        NONE("none"),
        FIRST("first"),
        SECOND("second");

        public static final Codec<Stationary> CODEC = StringRepresentable.fromEnum(Stationary::values);

        private final String name;

        Stationary(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
