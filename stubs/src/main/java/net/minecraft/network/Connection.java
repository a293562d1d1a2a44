// Stand-in for Minecraft's Connection: a player's network link; in-process nothing is on the other end, so sent packets are kept in a list.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.protocol.Packet;

public class Connection {
    private boolean connected = true;
    private final List<Packet<?>> sent = Collections.synchronizedList(new ArrayList<>());

    public Connection() {}

    /** send */
    public void m_129512_(Packet<?> packet) { sent.add(packet); }
    /** The packets sent so far, oldest first: what the client on the other end would receive. */
    public List<Packet<?>> sent() { return sent; }
    public boolean m_129536_() { return connected; }
    /** disconnect */
    public void m_129507_(net.minecraft.network.chat.Component reason) { connected = false; }
    /** setListener: nothing reads the listener back in-process. */
    public void m_129505_(PacketListener listener) {}
}
