// Stand-in for Minecraft's DoubleTag: an NBT double value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    public static final TagType<DoubleTag> TYPE = TagType.of("DOUBLE", (in, depth) -> new DoubleTag(in.readDouble()));
    private final double value;

    public DoubleTag(double value) { this.value = value; }

    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }

    /**
     * Equality here is Double.equals, so NaN matches NaN, unlike Minecraft's == comparison.
     */
    @Override public Number m_8103_() { return value; }
    @Override public byte m_7060_() { return 6; }
    @Override public DoubleTag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public TagType<DoubleTag> m_6458_() { return TYPE; }
}
