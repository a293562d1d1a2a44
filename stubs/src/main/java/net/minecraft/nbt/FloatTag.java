// Stand-in for Minecraft's FloatTag: an NBT float value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    public static final TagType<FloatTag> TYPE = TagType.of("FLOAT", (in, depth) -> new FloatTag(in.readFloat()));
    private final float value;

    public FloatTag(float value) { this.value = value; }

    public static FloatTag m_128566_(float value) { return new FloatTag(value); }

    /**
     * Equality here is Float.equals, so NaN matches NaN, unlike Minecraft's == comparison.
     */
    @Override public Number m_8103_() { return value; }
    @Override public byte m_7060_() { return 5; }
    @Override public FloatTag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeFloat(value); }
    @Override public TagType<FloatTag> m_6458_() { return TYPE; }
}
