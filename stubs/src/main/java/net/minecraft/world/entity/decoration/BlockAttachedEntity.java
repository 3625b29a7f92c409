// Stand-in for Minecraft's BlockAttachedEntity: an entity fixed to a block position.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class BlockAttachedEntity extends Entity {
    protected BlockPos pos = BlockPos.ZERO;

    protected BlockAttachedEntity(EntityType<? extends BlockAttachedEntity> type, Level level) {
        super(type, level);
    }

    protected BlockAttachedEntity(EntityType<? extends BlockAttachedEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    protected abstract void recalculateBoundingBox();

    public abstract boolean survives();

    /** Drops what the entity leaves when it breaks; a knot leaves nothing. */
    public void dropItem(@Nullable Entity brokenEntity) {
    }

    /** Drops off, with its item, when what it hangs on is gone, as the game checks now and then. */
    @Override
    public void tick() {
        if (!level().isClientSide() && !isRemoved() && !survives()) {
            discard();
            dropItem(null);
        }
    }

    @Override
    public void setPos(double x, double y, double z) {
        this.pos = BlockPos.containing(x, y, z);
        recalculateBoundingBox();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TileX", this.pos.getX());
        tag.putInt("TileY", this.pos.getY());
        tag.putInt("TileZ", this.pos.getZ());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
    }
}
