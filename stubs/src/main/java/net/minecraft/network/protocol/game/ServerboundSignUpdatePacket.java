// Stand-in for Minecraft's ServerboundSignUpdatePacket: the lines a player typed on a sign.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

public class ServerboundSignUpdatePacket implements Packet<ServerGamePacketListener> {
    private final BlockPos pos;
    private final String[] lines;
    private final boolean isFrontText;

    /**
     * Takes any number of lines; Minecraft's constructor takes exactly four.
     */
    public ServerboundSignUpdatePacket(BlockPos pos, boolean isFrontText, String... lines) {
        this.pos = pos;
        this.isFrontText = isFrontText;
        this.lines = lines.clone();
    }

    public BlockPos getPos() { return this.pos; }
    public String[] getLines() { return this.lines.clone(); }
    public boolean isFrontText() { return this.isFrontText; }

    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleSignUpdate(this);
    }
}
