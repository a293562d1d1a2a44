// Stand-in for Minecraft's ByteArrayTag: an NBT array of bytes.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayTag implements Tag {
    public static final TagType<ByteArrayTag> TYPE = TagType.of("BYTE[]", (in, depth) -> {
        int n = in.readInt();
        byte[] values = new byte[n];
        for (int i = 0; i < n; i++) values[i] = in.readByte();
        return new ByteArrayTag(values);
    });
    private byte[] values;

    public ByteArrayTag(byte[] values) { this.values = values; }

    public byte[] m_128227_() { return values; }
    public int size() { return values.length; }

    @Override public byte m_7060_() { return 7; }
    @Override public ByteArrayTag m_6426_() { return new ByteArrayTag(values.clone()); }
    /**
     * This prints as [1, 2]; Minecraft's string form is SNBT, [B;1B,2B].
     */
    @Override public String m_7916_() { return Arrays.toString(values); }
    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (byte v : values) out.writeByte(v);
    }
    @Override public TagType<ByteArrayTag> m_6458_() { return TYPE; }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
}
