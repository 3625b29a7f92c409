// Stand-in for Snow Real Magic's ClientHooks: draws a snowy block: a snow layer on the ground, and the hidden block raised
// by the snow's height as decoration.
package snownee.snow.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class ClientHooks {
    private static final double SNOW_HEIGHT = 0.125;

    private ClientHooks() {
    }

    public static boolean renderHook(BlockState state, BlockState camo, int options, @Nullable Object layer, RenderAPI api) {
        BlockState snow = Blocks.SNOW.defaultBlockState();
        boolean drawn = api.render(snow, Minecraft.getInstance().getBlockRenderer().getBlockModel(snow), 0.0, RenderAPI.ModelPart.SNOW_OVERLAY);
        return api.render(camo, Minecraft.getInstance().getBlockRenderer().getBlockModel(camo), SNOW_HEIGHT, RenderAPI.ModelPart.DECORATION) || drawn;
    }
}
