// Stand-in for Snow Real Magic's RenderData: what a snowy block entity draws: the block it hides, and its options (the
// snow's layers).
package snownee.snow.block.entity;

import net.minecraft.world.level.block.state.BlockState;

public record RenderData(BlockState camo, int options) {
}
