// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server side of a player's connection; sent packets go to the Connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketListener {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;
    private final MinecraftServer server;
    private int aboveGroundTickCount;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
        connection.m_129505_(this);
    }

    /** send */
    public void m_9829_(Packet<?> packet) { f_9742_.m_129512_(packet); }
    /** disconnect */
    public void m_9942_(Component reason) {
        // Unlike Minecraft, which first sends the client a disconnect packet carrying the reason,
        // this stub only closes the connection.
        f_9742_.m_129507_(reason);
        f_9743_.m_9230_();
    }
    /** teleport */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { f_9743_.m_7678_(x, y, z, yRot, xRot); }
    @Override public boolean m_6198_() { return f_9742_.m_129536_(); }
    public ServerPlayer m_142253_() { return f_9743_; }
    public MinecraftServer server() { return server; }
}
