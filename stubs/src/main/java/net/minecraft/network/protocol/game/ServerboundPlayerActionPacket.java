// Stand-in for Minecraft's ServerboundPlayerActionPacket: a player starts, stops or gives up breaking a block.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

public class ServerboundPlayerActionPacket implements Packet<ServerGamePacketListener> {
    private final Action action;
    private final BlockPos pos;
    private final Direction direction;
    private final int sequence;

    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction, int sequence) {
        this.action = action;
        this.pos = pos.immutable();
        this.direction = direction;
        this.sequence = sequence;
    }

    public Action getAction() { return this.action; }
    public BlockPos getPos() { return this.pos; }
    public Direction getDirection() { return this.direction; }
    public int getSequence() { return this.sequence; }

    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handlePlayerAction(this);
    }

    /**
     * Only the three block-breaking actions exist here; Minecraft's enum also has drop,
     * release-use and hand-swap actions.
     */
    public enum Action {
        START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK
    }
}
