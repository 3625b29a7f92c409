// Stand-in for Minecraft's HangingEntity: an entity on a block face, which needs a solid face behind it and no other hanging entity in its box.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class HangingEntity extends BlockAttachedEntity {
    protected Direction direction = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        super(type, level, pos);
    }

    public Direction getDirection() {
        return this.direction;
    }

    protected void setDirection(Direction direction) {
        this.direction = direction;
        setYRot(direction.getAxis().isHorizontal() ? direction.get2DDataValue() * 90 : 0.0F);
        this.yRotO = getYRot();
        recalculateBoundingBox();
    }

    @Override
    protected final void recalculateBoundingBox() {
        if (this.direction == null) return;
        AABB box = calculateBoundingBox(this.pos, this.direction);
        Vec3 center = box.getCenter();
        setPosRaw(center);
        setBoundingBox(box);
    }

    private void setPosRaw(Vec3 center) {
        super.setPosOnly(center);
    }

    protected abstract AABB calculateBoundingBox(BlockPos pos, Direction direction);

    /** Fits when the block behind is solid and the box overlaps no other hanging entity. */
    @Override
    public boolean survives() {
        BlockPos behind = this.pos.relative(this.direction.getOpposite());
        if (!level().getBlockState(behind).isSolid()) return false;
        return level().getEntities(this, getBoundingBox(), entity -> entity instanceof HangingEntity).isEmpty();
    }

    /** Turns a hanging entity on a side face with the rest of a rotated structure. */
    @Override
    public float rotate(Rotation rotation) {
        if (this.direction.getAxis().isHorizontal()) this.direction = rotation.rotate(this.direction);
        return super.rotate(rotation);
    }

    @Override
    public float mirror(Mirror mirror) {
        return rotate(mirror.getRotation(this.direction));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("Facing", (byte) this.direction.ordinal());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setDirection(Direction.values()[tag.getByte("Facing")]);
    }
}
