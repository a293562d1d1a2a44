// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: an entity's velocity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<PacketListener> {
    private final int id;
    private final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) { this(entity.m_19879_(), entity.m_20184_()); }
    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
        this.id = id;
        // Kept unclamped here; Minecraft clamps each axis to ±3.9 and stores it in 1/8000 units.
        this.motion = motion;
    }

    public int m_133192_() { return id; }
    public Vec3 motion() { return motion; }
}
