// Stand-in for Minecraft's PistonMovingBlockEntity: a block on its way, placed for good when its half-second travel ends.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class PistonMovingBlockEntity extends BlockEntity {
    private BlockState movedState = Blocks.AIR.defaultBlockState();
    private Direction direction = Direction.NORTH;
    private boolean extending;
    private boolean isSourcePiston;
    private float progress;
    private float progressO;

    public PistonMovingBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.PISTON, pos, state);
    }

    public PistonMovingBlockEntity(BlockPos pos, BlockState state, BlockState movedState, Direction direction, boolean extending, boolean isSourcePiston) {
        this(pos, state);
        this.movedState = movedState;
        this.direction = direction;
        this.extending = extending;
        this.isSourcePiston = isSourcePiston;
    }

    public BlockState getMovedState() { return this.movedState; }
    public Direction getDirection() { return this.direction; }
    public boolean isExtending() { return this.extending; }
    public boolean isSourcePiston() { return this.isSourcePiston; }

    public float getProgress(float partialTick) {
        return this.progressO + (Math.min(this.progress, 1.0F) - this.progressO) * partialTick;
    }

    private float getExtendedProgress(float progress) {
        return this.extending ? progress - 1.0F : 1.0F - progress;
    }

    public float getXOff(float partialTick) { return this.direction.getStepX() * getExtendedProgress(getProgress(partialTick)); }
    public float getYOff(float partialTick) { return this.direction.getStepY() * getExtendedProgress(getProgress(partialTick)); }
    public float getZOff(float partialTick) { return this.direction.getStepZ() * getExtendedProgress(getProgress(partialTick)); }

    /** Ends the travel at once and places the moved block. */
    public void finalTick() {
        if (this.level != null && (this.progressO < 1.0F || this.level.isClientSide())) {
            this.progress = 1.0F;
            this.progressO = this.progress;
            this.level.removeBlockEntity(this.worldPosition);
            setRemoved();
            if (this.level.getBlockState(this.worldPosition).is(Blocks.MOVING_PISTON)) {
                BlockState placed = this.isSourcePiston ? Blocks.AIR.defaultBlockState() : Block.updateFromNeighbourShapes(this.movedState, this.level, this.worldPosition);
                this.level.setBlock(this.worldPosition, placed, Block.UPDATE_ALL);
                this.level.neighborChanged(this.worldPosition, placed.getBlock(), this.worldPosition);
            }
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, PistonMovingBlockEntity entity) {
        entity.progressO = entity.progress;
        if (entity.progressO >= 1.0F) {
            level.removeBlockEntity(pos);
            entity.setRemoved();
            if (level.getBlockState(pos).is(Blocks.MOVING_PISTON)) {
                BlockState placed = Block.updateFromNeighbourShapes(entity.movedState, level, pos);
                if (placed.isAir()) {
                    level.setBlock(pos, entity.movedState, Block.UPDATE_NONE | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_MOVE_BY_PISTON);
                    Block.updateOrDestroy(entity.movedState, placed, level, pos, Block.UPDATE_ALL, 512);
                } else {
                    if (placed.hasProperty(BlockStateProperties.WATERLOGGED) && placed.getValue(BlockStateProperties.WATERLOGGED)) {
                        placed = placed.setValue(BlockStateProperties.WATERLOGGED, false);
                    }
                    level.setBlock(pos, placed, Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
                    level.neighborChanged(pos, placed.getBlock(), pos);
                }
            }
        } else {
            entity.progress = Math.min(1.0F, entity.progress + 0.5F);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        this.movedState = NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("blockState"));
        this.direction = Direction.values()[tag.getInt("facing")];
        this.progress = tag.getFloat("progress");
        this.progressO = this.progress;
        this.extending = tag.getBoolean("extending");
        this.isSourcePiston = tag.getBoolean("source");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("blockState", NbtUtils.writeBlockState(this.movedState));
        tag.putInt("facing", this.direction.ordinal());
        tag.putFloat("progress", this.progressO);
        tag.putBoolean("extending", this.extending);
        tag.putBoolean("source", this.isSourcePiston);
    }
}
