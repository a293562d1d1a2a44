// Stand-in for Minecraft's IntArrayTag: an NBT array of ints.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Unlike Minecraft's, this is not a list of IntTag elements.
 */
public class IntArrayTag implements Tag {
    public static final TagType<IntArrayTag> TYPE = TagType.of("INT[]", (in, depth) -> {
        int n = in.readInt();
        int[] values = new int[n];
        for (int i = 0; i < n; i++) values[i] = in.readInt();
        return new IntArrayTag(values);
    });
    private int[] values;

    public IntArrayTag(int[] values) { this.values = values; }

    public int[] m_128648_() { return values; }
    public int size() { return values.length; }

    @Override public byte m_7060_() { return 11; }
    @Override public IntArrayTag m_6426_() { return new IntArrayTag(values.clone()); }
    /**
     * Gives [1, 2, 3]; Minecraft gives [I;1,2,3].
     */
    @Override public String m_7916_() { return Arrays.toString(values); }
    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int v : values) out.writeInt(v);
    }
    @Override public TagType<IntArrayTag> m_6458_() { return TYPE; }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
}
