// Stand-in for Snow Real Magic's RenderAPI: where its client hook draws the parts of a snowy block.
package snownee.snow.client;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface RenderAPI {
    /** Draws the state's model raised by the height, as the given part; true when it was drawn. */
    boolean render(BlockState state, BakedModel model, double height, ModelPart part);

    BlockAndTintGetter level();

    BlockPos pos();

    enum ModelPart {
        SNOW_OVERLAY, DECORATION
    }
}
