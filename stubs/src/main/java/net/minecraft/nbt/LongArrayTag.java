// Stand-in for Minecraft's LongArrayTag: an NBT array of longs.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Unlike Minecraft's, this is not a list of LongTag elements.
 */
public class LongArrayTag implements Tag {
    public static final TagType<LongArrayTag> TYPE = TagType.of("LONG[]", (in, depth) -> {
        int n = in.readInt();
        long[] values = new long[n];
        for (int i = 0; i < n; i++) values[i] = in.readLong();
        return new LongArrayTag(values);
    });
    private long[] values;

    public LongArrayTag(long[] values) { this.values = values; }

    public long[] m_128851_() { return values; }
    public int size() { return values.length; }

    @Override public byte m_7060_() { return 12; }
    @Override public LongArrayTag m_6426_() { return new LongArrayTag(values.clone()); }
    /**
     * Gives [1, 2]; Minecraft gives [L;1L,2L].
     */
    @Override public String m_7916_() { return Arrays.toString(values); }
    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (long v : values) out.writeLong(v);
    }
    @Override public TagType<LongArrayTag> m_6458_() { return TYPE; }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
}
