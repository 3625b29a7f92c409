// Stand-in for Snow Real Magic's start: registers its snowy fence and the block entity that keeps what it covers.
package snownee.snow;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

import snownee.snow.block.SnowFenceBlock;
import snownee.snow.block.entity.SnowBlockEntity;

/**
 * Registers only a snowy fence, where Snow Real Magic adds snowy variants of many kinds of block.
 */
public final class SnowRealMagic {
    public static Block FENCE;
    public static BlockEntityType<SnowBlockEntity> BLOCK_ENTITY;

    private SnowRealMagic() {
    }

    public static void init() {
        FENCE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("snowrealmagic:fence"), new SnowFenceBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
        BLOCK_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.parse("snowrealmagic:snow"), BlockEntityType.Builder.of(SnowBlockEntity::new, FENCE).build(null));
    }
}
