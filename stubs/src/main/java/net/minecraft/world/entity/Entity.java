// Stand-in for Minecraft's Entity: a thing in a level with a position, rotation and bounding box.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    public boolean blocksBuilding;
    private boolean removed;
    private final net.minecraft.network.protocol.game.VecDeltaCodec packetPositionCodec = new net.minecraft.network.protocol.game.VecDeltaCodec();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0.0, 0.0, 0.0);
    }

    public EntityType<?> getType() { return this.type; }
    public net.minecraft.network.protocol.game.VecDeltaCodec getPositionCodec() { return this.packetPositionCodec; }
    public Level level() { return this.level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return this.id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return this.uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Vec3 position() { return this.position; }
    public double getX() { return this.position.x; }
    public double getY() { return this.position.y; }
    public double getZ() { return this.position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(this.position); }
    public BlockPos getOnPosLegacy() { return BlockPos.containing(this.position.x, this.position.y - 0.2, this.position.z); }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    /** Moves the position alone, keeping the bounding box. */
    protected void setPosOnly(Vec3 pos) {
        this.position = pos;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** The box of the entity's width and height, standing at its position. */
    protected AABB makeBoundingBox() {
        float half = this.type.getWidth() / 2.0F;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + this.type.getHeight(), getZ() + half);
    }

    public AABB getBoundingBox() { return this.bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }
    public float getBbWidth() { return (float) this.bb.getXsize(); }
    public float getBbHeight() { return (float) this.bb.getYsize(); }

    public float getYRot() { return this.yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return this.xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    public float getEyeHeight() {
        // Always 0.85 of the type's height; the game reads eye height from the entity's
        // dimensions, which a type can set otherwise.
        return this.type.getHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getY() + getEyeHeight(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        // Ignores the partial tick; the game interpolates between the previous and current
        // position.
        return getEyePosition();
    }

    /** The unit vector the entity looks along, from its pitch and yaw. */
    public Vec3 getViewVector(float partialTick) {
        // Uses the current rotation, ignoring the partial tick the game uses to interpolate pitch
        // and yaw.
        float pitch = getXRot() * ((float) Math.PI / 180F);
        float yaw = -getYRot() * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yaw), sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch), sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    /** The block the entity looks at within the distance, by the blocks' outlines. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = getEyePosition(partialTick);
        Vec3 end = eye.add(getViewVector(partialTick).scale(distance));
        // Never hits fluids, whatever hitFluids says; the game also clips against fluids when it
        // is true.
        return this.level.clip(new net.minecraft.world.level.ClipContext(eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    public Vec3 getDeltaMovement() { return this.deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    /** Moves by the given amount, then steps on the block below, as walking does. */
    public void move(MoverType type, Vec3 movement) {
        // No collision: the movement is simply added, where the game first clips it against blocks
        // and entities.
        setPos(position().add(movement));
        BlockPos on = getOnPosLegacy();
        net.minecraft.world.level.block.state.BlockState below = level().getBlockState(on);
        if (type == MoverType.SELF && !below.isAir() && movement.horizontalDistanceSqr() > 1.0E-6) playStepSound(on, below);
        checkInsideBlocks();
    }

    public double distanceToSqr(double x, double y, double z) {
        return this.position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Vec3 pos) {
        return this.position.distanceToSqr(pos);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public boolean isRemoved() { return this.removed; }
    public boolean isAlive() { return !this.removed; }
    public boolean isSpectator() { return false; }

    public void discard() {
        // Only sets the flag; the game's discard also tells the level, which stops tracking the
        // entity.
        this.removed = true;
    }

    public void tick() {
    }

    /** Drops one of the item where the entity is, on a server. */
    @org.jetbrains.annotations.Nullable
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.level.ItemLike item) {
        if (this.level.isClientSide()) return null;
        // Sets no pickup delay and does not refuse an empty stack; the game does both.
        net.minecraft.world.entity.item.ItemEntity entity = new net.minecraft.world.entity.item.ItemEntity(this.level, getX(), getY(), getZ(),
                new net.minecraft.world.item.ItemStack(item));
        this.level.addFreshEntity(entity);
        return entity;
    }

    /** The packet that makes this entity on a client. */
    public net.minecraft.network.protocol.game.ClientboundAddEntityPacket getAddEntityPacket() {
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this, 0);
    }

    /** Takes the id, position and rotation a spawn packet carries, on a client. */
    public void recreateFromPacket(net.minecraft.network.protocol.game.ClientboundAddEntityPacket packet) {
        // Leaves the entity id and position codec unchanged; the game's version sets both from the
        // packet.
        setPos(packet.getX(), packet.getY(), packet.getZ());
        setYRot(packet.getYRot());
        setXRot(packet.getXRot());
        setUUID(packet.getUUID());
    }

    /** A player starts tracking this entity. */
    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    /** Lets the blocks the entity stands in act on it. */
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-5);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            this.level.getBlockState(pos).entityInside(this.level, pos, this);
        }
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Always the neutral channel and never muted; the game uses the entity's own sound source
        // and skips silent entities.
        this.level.playSound(null, getX(), getY(), getZ(), sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
    }

    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        playSound(state.getSoundType().getStepSound(), state.getSoundType().getVolume() * 0.15F, state.getSoundType().getPitch());
    }

    public float rotate(Rotation rotation) {
        float yaw = Mth.wrapDegrees(getYRot());
        return switch (rotation) {
            case CLOCKWISE_180 -> yaw + 180.0F;
            case COUNTERCLOCKWISE_90 -> yaw + 270.0F;
            case CLOCKWISE_90 -> yaw + 90.0F;
            default -> yaw;
        };
    }

    public float mirror(Mirror mirror) {
        float yaw = Mth.wrapDegrees(getYRot());
        return switch (mirror) {
            case FRONT_BACK -> -yaw;
            case LEFT_RIGHT -> 180.0F - yaw;
            default -> yaw;
        };
    }

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Saves X, Y, Z, Yaw and Pitch as single keys, not the game's Pos and Rotation lists.
        tag.putUUID("UUID", this.uuid);
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putFloat("Yaw", getYRot());
        tag.putFloat("Pitch", getXRot());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) this.uuid = tag.getUUID("UUID");
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + EntityType.getKey(this.type) + "'/" + this.id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }
}
