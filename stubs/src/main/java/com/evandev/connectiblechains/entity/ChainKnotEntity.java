// Stand-in for Connectible Chains' ChainKnotEntity: a chain's knot tied to a fence or wall post, sized to the post.
package com.evandev.connectiblechains.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ChainKnotEntity extends BlockAttachedEntity {
    public static final EntityType<ChainKnotEntity> TYPE = new EntityType<>(ChainKnotEntity::new, 0.375F, 0.5F);
    private BlockState scaledFor;
    private float knotScale = 1.0F;

    public ChainKnotEntity(EntityType<? extends ChainKnotEntity> type, Level level) {
        super(type, level);
    }

    public ChainKnotEntity(Level level, BlockPos pos) {
        super(TYPE, level, pos);
        recalculateBoundingBox();
    }

    @Override
    protected void recalculateBoundingBox() {
        setPosOnly(Vec3.atBottomCenterOf(this.pos).add(0.0, 0.375, 0.0));
        setBoundingBox(new AABB(getX() - 0.1875, getY() - 0.125, getZ() - 0.1875, getX() + 0.1875, getY() + 0.375, getZ() + 0.1875));
    }

    @Override
    public boolean survives() {
        BlockState state = level().getBlockState(this.pos);
        return state.is(BlockTags.FENCES) || state.is(BlockTags.WALLS);
    }

    /** The knot's size, worked out again when the block it is tied to changes. */
    public float getKnotScale() {
        BlockState state = level().getBlockState(this.pos);
        if (state != this.scaledFor) {
            this.scaledFor = state;
            this.knotScale = computeKnotScale();
        }
        return this.knotScale;
    }

    /** A wall's post is wider than a fence's, so a knot on a wall is drawn larger. */
    protected float computeKnotScale() {
        return level().getBlockState(this.pos).is(BlockTags.WALLS) ? 1.5F : 1.0F;
    }
}
