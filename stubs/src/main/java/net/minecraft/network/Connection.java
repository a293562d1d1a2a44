// Stand-in for Minecraft's Connection: a player's network link; in-process nothing is on the other end, so sent packets go nowhere.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

public class Connection {
    private boolean connected = true;

    public Connection() {}

    /** send */
    public void m_129512_(Packet<?> packet) {}
    public boolean m_129536_() { return connected; }
    /** disconnect */
    public void m_129507_(net.minecraft.network.chat.Component reason) { connected = false; }
    /** setListener: nothing reads the listener back in-process. */
    public void m_129505_(PacketListener listener) {}
}
