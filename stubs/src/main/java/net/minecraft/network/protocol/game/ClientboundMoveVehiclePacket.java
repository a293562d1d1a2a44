// Stand-in for Minecraft's ClientboundMoveVehiclePacket: a vehicle's position and rotation.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Holds only the vehicle's position and rotation; Minecraft's packet can also be read from and
 * written to a network buffer.
 */
public class ClientboundMoveVehiclePacket implements Packet<PacketListener> {
    private final double x, y, z;
    private final float yRot, xRot;

    public ClientboundMoveVehiclePacket(Entity vehicle) {
        this.x = vehicle.m_20185_();
        this.y = vehicle.m_20186_();
        this.z = vehicle.m_20189_();
        this.yRot = vehicle.m_146908_();
        this.xRot = vehicle.m_146909_();
    }

    public double m_133345_() { return x; }
    public double m_133348_() { return y; }
    public double m_133349_() { return z; }
    public float m_133350_() { return yRot; }
    public float m_133351_() { return xRot; }
}
