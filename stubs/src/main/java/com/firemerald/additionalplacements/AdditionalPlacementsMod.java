// Stand-in for Additional Placements' start: gives every vanilla slab a vertical slab, registered under its own name.
package com.firemerald.additionalplacements;

import com.firemerald.additionalplacements.block.VerticalSlabBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class AdditionalPlacementsMod {
    private AdditionalPlacementsMod() {
    }

    public static void init() {
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (!(block instanceof SlabBlock slab) || !id.getNamespace().equals("minecraft")) continue;
            slab.verticalSlab = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("additionalplacements", id.getPath()), new VerticalSlabBlock(slab, Properties.ofFullCopy(slab)));
        }
    }
}
