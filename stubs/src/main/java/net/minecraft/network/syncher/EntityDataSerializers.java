// Stand-in for Minecraft's EntityDataSerializers: the serializers for synced entity values the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;
import org.joml.Vector3f;

/**
 * Holds only these serializers, and gives none a network id, unlike Minecraft's class, which
 * registers each one.
 */
public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Byte> f_135027_ = EntityDataSerializer.m_238095_((buf, v) -> buf.writeByte(v), FriendlyByteBuf::readByte);
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::m_130130_, FriendlyByteBuf::m_130242_);
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::m_130070_, FriendlyByteBuf::m_130277_);
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final EntityDataSerializer<Vector3f> f_268676_ = new EntityDataSerializer<Vector3f>() {
        public void m_6856_(FriendlyByteBuf buf, Vector3f v) { buf.writeFloat(v.x()); buf.writeFloat(v.y()); buf.writeFloat(v.z()); }
        public Vector3f m_6709_(FriendlyByteBuf buf) { return new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()); }
        public Vector3f m_7020_(Vector3f v) { return new Vector3f(v); }
    };
}
