// Stand-in for Minecraft's BlockEntityType: makes the block entities of the blocks it is valid for.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockEntityType<T extends BlockEntity> {
    /**
     * Only these three types are registered in this stub, where Minecraft registers one for each
     * kind of block entity.
     */
    public static final BlockEntityType<net.minecraft.world.level.block.piston.PistonMovingBlockEntity> PISTON = net.minecraft.core.Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, "piston", Builder.of(net.minecraft.world.level.block.piston.PistonMovingBlockEntity::new, net.minecraft.world.level.block.Blocks.MOVING_PISTON).build(null));
    public static final BlockEntityType<BellBlockEntity> BELL = net.minecraft.core.Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, "bell", Builder.of(BellBlockEntity::new, net.minecraft.world.level.block.Blocks.BELL).build(null));
    /**
     * Only the oak sign and oak wall sign are valid here; Minecraft's SIGN type lists every wood's
     * signs.
     */
    public static final BlockEntityType<SignBlockEntity> SIGN = net.minecraft.core.Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, "sign", Builder.of(SignBlockEntity::new, net.minecraft.world.level.block.Blocks.OAK_SIGN, net.minecraft.world.level.block.Blocks.OAK_WALL_SIGN).build(null));
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = Set.copyOf(validBlocks);
    }

    @Nullable
    public static ResourceLocation getKey(BlockEntityType<?> type) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) {
        return this.factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return this.validBlocks.contains(state.getBlock());
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            // Set.of throws if a block is listed twice; Minecraft's builder keeps one copy
            // instead.
            return new Builder<>(factory, Set.of(blocks));
        }

        /** The data fixer type is not used by the stand-in; the game passes null too. */
        public BlockEntityType<T> build(@Nullable Object dataFixerType) {
            return new BlockEntityType<>(this.factory, this.validBlocks);
        }
    }
}
