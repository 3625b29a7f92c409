/*
 * Puts the two slab halves into NeoForge model data so a model can read each half's state. It asks
 * for that data to be rebuilt whenever the halves change.
 */
package dev.zalvenex.offgrid.neoforge;

import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/** Exposes the halves to NeoForge's model data and refreshes it when they change. */
public class NeoForgeMixedSlabBlockEntity extends MixedSlabBlockEntity {
    /**
     * Keys under which the model data carries each half's block state.
     */
    public static final ModelProperty<BlockState> FIRST = new ModelProperty<>();
    public static final ModelProperty<BlockState> SECOND = new ModelProperty<>();
    public static final ModelProperty<ModelData> FIRST_DATA = new ModelProperty<>();
    public static final ModelProperty<ModelData> SECOND_DATA = new ModelProperty<>();

    public NeoForgeMixedSlabBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public ModelData getModelData() {
        if (!isComplete()) {
            // An incomplete entity gives empty model data rather than a partial pair of halves.
            return ModelData.EMPTY;
        }
        return ModelData.builder()
                .with(FIRST, getFirst())
                .with(SECOND, getSecond())
                .build();
    }

    @Override
    protected void onHalvesChanged() {
        // Requests a model data refresh so rendering picks up the new halves.
        requestModelDataUpdate();
    }
}
