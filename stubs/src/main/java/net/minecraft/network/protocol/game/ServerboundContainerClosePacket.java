// Stand-in for Minecraft's ServerboundContainerClosePacket: tells the server a container was closed.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class ServerboundContainerClosePacket implements Packet<PacketListener> {
    private final int containerId;

    public ServerboundContainerClosePacket(int containerId) { this.containerId = containerId; }
}
