// Stand-in for Minecraft's TagType: the kind of an NBT tag, able to read one from binary.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

public interface TagType<T extends Tag> {
    T m_7300_(DataInput in, int depth) throws IOException;

    String m_5987_();

    static <T extends Tag> TagType<T> of(String name, Reader<T> reader) {
        return new TagType<T>() {
            public T m_7300_(DataInput in, int depth) throws IOException { return reader.read(in, depth); }
            public String m_5987_() { return name; }
            @Override public String toString() { return name; }
        };
    }

    interface Reader<T> { T read(DataInput in, int depth) throws IOException; }
}
