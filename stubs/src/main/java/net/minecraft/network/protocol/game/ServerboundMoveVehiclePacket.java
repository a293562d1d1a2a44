// Stand-in for Minecraft's ServerboundMoveVehiclePacket: where the client moved its vehicle.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Holds only the vehicle's position and rotation; Minecraft's packet can also be read from and
 * written to a network buffer.
 */
public class ServerboundMoveVehiclePacket implements Packet<PacketListener> {
    private final double x, y, z;
    private final float yRot, xRot;

    public ServerboundMoveVehiclePacket(Entity vehicle) {
        this.x = vehicle.m_20185_();
        this.y = vehicle.m_20186_();
        this.z = vehicle.m_20189_();
        this.yRot = vehicle.m_146908_();
        this.xRot = vehicle.m_146909_();
    }

    public double m_134199_() { return x; }
    public double m_134200_() { return y; }
    public double m_134201_() { return z; }
    public float m_134202_() { return yRot; }
    public float m_134203_() { return xRot; }
}
