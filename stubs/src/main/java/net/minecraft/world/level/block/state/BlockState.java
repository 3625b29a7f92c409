// Stand-in for Minecraft's BlockState: one state of a block, with the codec that names the block and its properties.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.neoforged.neoforge.common.extensions.IBlockStateExtension;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase implements IBlockStateExtension {
    /** Written as the saved form of the game: {Name: id, Properties: {name: value}}. */
    public static final Codec<BlockState> CODEC = CompoundTag.CODEC.comapFlatMap(
            tag -> tag.contains("Name") && BuiltInRegistries.BLOCK.containsKey(net.minecraft.resources.ResourceLocation.tryParse(tag.getString("Name")))
                    ? DataResult.success(NbtUtils.readBlockState(BuiltInRegistries.BLOCK, tag))
                    : DataResult.error(() -> "Unknown block: " + tag.getString("Name")),
            NbtUtils::writeBlockState);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState asState() {
        return this;
    }
}
