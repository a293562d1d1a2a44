// Stand-in for Minecraft's ClientboundTeleportEntityPacket: an entity's new position and rotation.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundTeleportEntityPacket implements Packet<PacketListener> {
    private final int id;
    private final double x, y, z;
    private final float yRot, xRot;
    private final boolean onGround;

    public ClientboundTeleportEntityPacket(Entity entity) {
        this.id = entity.m_19879_();
        this.x = entity.m_20185_();
        this.y = entity.m_20186_();
        this.z = entity.m_20189_();
        // Rotations stay floats here; Minecraft packs each into a byte of 256ths of a turn.
        this.yRot = entity.m_146908_();
        this.xRot = entity.m_146909_();
        this.onGround = entity.m_20096_();
    }

    public int m_133545_() { return id; }
    public double m_133546_() { return x; }
    public double m_133547_() { return y; }
    public double m_133548_() { return z; }
    public float m_133549_() { return yRot; }
    public float m_133550_() { return xRot; }
    public boolean m_133551_() { return onGround; }
}
