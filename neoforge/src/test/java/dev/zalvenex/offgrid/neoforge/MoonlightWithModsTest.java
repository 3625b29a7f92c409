package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zalvenex.offgrid.world.Offsets;

import java.util.List;

import net.mehvahdjukaar.moonlight.api.item.additional_placements.AdditionalItemPlacement;
import net.mehvahdjukaar.moonlight.api.item.additional_placements.AdditionalItemPlacementsAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 20 on NeoForge, with Moonlight present: an item's additional placement, placed off the grid, takes its own state. */
class MoonlightWithModsTest {
    @Test
    void anAdditionalPlacementOnASlabsSideIsPlacedOffTheGridInItsOwnState() {
        NeoForgeGame game = NeoForgeGame.start();
        // a mod's item that places torches, standing on floors and on walls as a torch does
        Item kit = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("examplemod:torch_kit"), new Item(new Item.Properties()));
        AdditionalItemPlacementsAPI.register(kit, new AdditionalItemPlacement(Blocks.TORCH) {
            @Override
            public BlockState overrideGetPlacementState(BlockPlaceContext context) {
                return context.getClickedFace().getAxis().isHorizontal() ? Blocks.WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, context.getClickedFace()) : super.overrideGetPlacementState(context);
            }
        });
        // used on the side of a slab, it hangs a torch there lowered to the slab's middle
        List<String> printed = game.console("player use minecraft:stone 0 63 0 up", "player use minecraft:stone_slab 0 64 0 up", "player use examplemod:torch_kit 0 65 0 north 0.5 0.25 0.0");
        BlockState torch = game.server.overworld().getBlockState(new BlockPos(0, 65, -1));
        assertEquals(Blocks.WALL_TORCH.defaultBlockState(), torch, String.join("\n", printed));
        assertEquals(new Vec3(0, -0.25, 0), Offsets.of(game.server.overworld(), new BlockPos(0, 65, -1), torch));
    }
}
