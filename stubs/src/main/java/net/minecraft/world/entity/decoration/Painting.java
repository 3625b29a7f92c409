// Stand-in for Minecraft's Painting: a hanging picture of one variant's size.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Painting extends HangingEntity {
    private Holder<PaintingVariant> variant = Holder.direct(new PaintingVariant(1, 1, ResourceLocation.withDefaultNamespace("kebab")));

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    private Painting(Level level, BlockPos pos) {
        super(EntityType.PAINTING, level, pos);
    }

    /** A painting on the face, if one fits there. */
    public static java.util.Optional<Painting> create(Level level, BlockPos pos, Direction direction) {
        Painting painting = new Painting(level, pos);
        // Keeps the default variant, where Minecraft picks a random placeable variant that fits.
        painting.setDirection(direction);
        return painting.survives() ? java.util.Optional.of(painting) : java.util.Optional.empty();
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundAddEntityPacket getAddEntityPacket() {
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this, this.direction.ordinal(), getPos());
    }

    @Override
    public void recreateFromPacket(net.minecraft.network.protocol.game.ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        setDirection(Direction.values()[packet.getData()]);
    }

    @Override
    public void dropItem(@org.jetbrains.annotations.Nullable net.minecraft.world.entity.Entity brokenEntity) {
        // Always drops, unlike Minecraft, which drops nothing when entity drops are off or a
        // creative player broke it.
        spawnAtLocation(net.minecraft.world.item.Items.PAINTING);
    }

    public Holder<PaintingVariant> getVariant() {
        return this.variant;
    }

    public void setVariant(Holder<PaintingVariant> variant) {
        this.variant = variant;
        recalculateBoundingBox();
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("variant", String.valueOf(this.variant.value().assetId()));
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        // The saved variant is not read back, unlike Minecraft, which restores it.
        super.readAdditionalSaveData(tag);
    }

    /** The painting's box: its variant's size on the face, 1/16 deep, centred on even sizes between blocks. */
    @Override
    protected AABB calculateBoundingBox(BlockPos pos, Direction direction) {
        PaintingVariant size = this.variant == null ? new PaintingVariant(1, 1, null) : this.variant.value();
        Vec3 center = Vec3.atCenterOf(pos).relative(direction, -0.46875);
        double horizontal = size.width() % 2 == 0 ? 0.5 : 0.0;
        double vertical = size.height() % 2 == 0 ? 0.5 : 0.0;
        Direction left = direction.getCounterClockWise();
        Vec3 shifted = center.relative(left, horizontal).relative(Direction.UP, vertical);
        double sx = direction.getAxis() == Direction.Axis.X ? 0.0625 : size.width();
        double sz = direction.getAxis() == Direction.Axis.Z ? 0.0625 : size.width();
        return AABB.ofSize(shifted, sx, size.height(), sz);
    }
}
