// Stand-in for Minecraft's ItemFrame: a one-block frame on any face.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ItemFrame extends HangingEntity {
    private boolean fixed;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        super(EntityType.ITEM_FRAME, level, pos);
        setDirection(direction);
    }

    @Override
    protected void setDirection(Direction direction) {
        this.direction = direction;
        if (direction.getAxis().isHorizontal()) {
            setXRot(0.0F);
            setYRot(direction.get2DDataValue() * 90);
        } else {
            setXRot(-90 * direction.getAxisDirection().getStep());
            setYRot(0.0F);
        }
        recalculateBoundingBox();
    }

    @Override
    public ClientboundAddEntityPacket getAddEntityPacket() {
        return new ClientboundAddEntityPacket(this, this.direction.ordinal(), getPos());
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        setDirection(Direction.values()[packet.getData()]);
    }

    @Override
    public void dropItem(@Nullable Entity brokenEntity) {
        // Drops only the plain frame item, even for the glow type; Minecraft also drops the framed
        // item and skips drops after a creative player breaks it.
        if (!this.fixed) spawnAtLocation(Items.ITEM_FRAME);
    }

    @Override
    protected AABB calculateBoundingBox(BlockPos pos, Direction direction) {
        Vec3 center = Vec3.atCenterOf(pos).relative(direction, -0.46875);
        Direction.Axis axis = direction.getAxis();
        double sx = axis == Direction.Axis.X ? 0.0625 : 0.75;
        double sy = axis == Direction.Axis.Y ? 0.0625 : 0.75;
        double sz = axis == Direction.Axis.Z ? 0.0625 : 0.75;
        return AABB.ofSize(center, sx, sy, sz);
    }

    @Override
    public boolean survives() {
        if (this.fixed) return true;
        BlockPos behind = this.pos.relative(this.direction.getOpposite());
        // Minecraft also lets a side-facing frame hang on a repeater or comparator.
        if (!level().getBlockState(behind).isSolid()) return false;
        return level().getEntities(this, getBoundingBox(), entity -> entity instanceof HangingEntity).isEmpty();
    }
}
