// Stand-in for Minecraft's LeashFenceKnotEntity: a leash knot tied to a fence post.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Keeps the inherited dropItem, which does nothing, where Minecraft's knot plays its break sound.
 */
public class LeashFenceKnotEntity extends BlockAttachedEntity {
    public LeashFenceKnotEntity(EntityType<? extends LeashFenceKnotEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void recalculateBoundingBox() {
        setPosOnly(net.minecraft.world.phys.Vec3.atBottomCenterOf(this.pos).add(0.0, 0.375, 0.0));
        setBoundingBox(new AABB(this.pos.getX() + 0.3125, this.pos.getY() + 0.25, this.pos.getZ() + 0.3125,
                this.pos.getX() + 0.6875, this.pos.getY() + 0.75, this.pos.getZ() + 0.6875));
    }

    @Override
    public boolean survives() {
        return level().getBlockState(this.pos).is(BlockTags.FENCES);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
