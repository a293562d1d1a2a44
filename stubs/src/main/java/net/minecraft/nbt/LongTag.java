// Stand-in for Minecraft's LongTag: an NBT long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    public static final TagType<LongTag> TYPE = TagType.of("LONG", (in, depth) -> new LongTag(in.readLong()));
    private final long value;

    public LongTag(long value) { this.value = value; }

    /**
     * Always a new tag; Minecraft reuses cached instances for small values.
     */
    public static LongTag m_128882_(long value) { return new LongTag(value); }

    @Override public Number m_8103_() { return value; }
    @Override public byte m_7060_() { return 4; }
    @Override public LongTag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public TagType<LongTag> m_6458_() { return TYPE; }
}
