// Stand-in for Minecraft's EntityDataSerializer: how one synced entity value is written, read and copied.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public interface EntityDataSerializer<T> {
    void m_6856_(FriendlyByteBuf buf, T value);
    T m_6709_(FriendlyByteBuf buf);
    default T m_7020_(T value) { return value; }

    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }

    /** simple(writer, reader) */
    static <T> EntityDataSerializer<T> m_238095_(FriendlyByteBuf.Writer<T> writer, FriendlyByteBuf.Reader<T> reader) {
        return new EntityDataSerializer<T>() {
            public void m_6856_(FriendlyByteBuf buf, T value) { writer.accept(buf, value); }
            public T m_6709_(FriendlyByteBuf buf) { return reader.apply(buf); }
        };
    }
}
