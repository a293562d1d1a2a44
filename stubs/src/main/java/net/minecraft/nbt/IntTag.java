// Stand-in for Minecraft's IntTag: an NBT int value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    public static final TagType<IntTag> TYPE = TagType.of("INT", (in, depth) -> new IntTag(in.readInt()));
    private final int value;

    public IntTag(int value) { this.value = value; }

    /**
     * Always a new tag; Minecraft reuses cached instances for small values.
     */
    public static IntTag m_128679_(int value) { return new IntTag(value); }

    @Override public Number m_8103_() { return value; }
    @Override public byte m_7060_() { return 3; }
    @Override public IntTag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public TagType<IntTag> m_6458_() { return TYPE; }
}
