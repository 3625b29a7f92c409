// Stand-in for Minecraft's PacketListener: one side's handler of a connection's packets.
package net.minecraft.network;

public interface PacketListener {
}
