// Stand-in for Minecraft's Connection: a player's network link; in-process it keeps the packets sent over it.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Connection {
    private final List<Packet<?>> sent = Collections.synchronizedList(new ArrayList<>());
    private PacketListener listener;
    private boolean connected = true;

    public Connection() {}

    /** send */
    public void m_129512_(Packet<?> packet) { if (connected) sent.add(packet); }
    /** The packets sent so far, in order. */
    public List<Packet<?>> sentPackets() { return sent; }
    public boolean m_129536_() { return connected; }
    /** disconnect */
    public void m_129507_(net.minecraft.network.chat.Component reason) { connected = false; }
    public void m_129505_(PacketListener listener) { this.listener = listener; }
    public PacketListener m_129538_() { return listener; }
}
