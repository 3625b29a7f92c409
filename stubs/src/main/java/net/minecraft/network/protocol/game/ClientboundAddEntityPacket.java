// Stand-in for Minecraft's ClientboundAddEntityPacket: a new entity's type, place, rotation and extra data, sent to clients.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Carries no velocity or head yaw, unlike Minecraft's packet, which sends both.
 */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x, y, z;
    /**
     * Kept as exact floats; Minecraft packs each angle into a byte, so clients get them rounded.
     */
    private final float xRot, yRot;
    private final int data;

    public ClientboundAddEntityPacket(Entity entity, int data) {
        this(entity, data, entity.getX(), entity.getY(), entity.getZ());
    }

    /** A block-attached entity is placed at its block. */
    public ClientboundAddEntityPacket(Entity entity, int data, BlockPos pos) {
        this(entity, data, pos.getX(), pos.getY(), pos.getZ());
    }

    private ClientboundAddEntityPacket(Entity entity, int data, double x, double y, double z) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.type = entity.getType();
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
        this.data = data;
    }

    public int getId() { return this.id; }
    public UUID getUUID() { return this.uuid; }
    public EntityType<?> getType() { return this.type; }
    public double getX() { return this.x; }
    public double getY() { return this.y; }
    public double getZ() { return this.z; }
    public float getXRot() { return this.xRot; }
    public float getYRot() { return this.yRot; }
    public int getData() { return this.data; }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAddEntity(this);
    }
}
