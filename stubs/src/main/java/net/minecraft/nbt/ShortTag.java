// Stand-in for Minecraft's ShortTag: an NBT short value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    public static final TagType<ShortTag> TYPE = TagType.of("SHORT", (in, depth) -> new ShortTag(in.readShort()));
    private final short value;

    public ShortTag(short value) { this.value = value; }

    /**
     * Always a new tag; Minecraft reuses cached instances for small values.
     */
    public static ShortTag m_129258_(short value) { return new ShortTag(value); }

    @Override public Number m_8103_() { return value; }
    @Override public byte m_7060_() { return 2; }
    @Override public ShortTag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeShort(value); }
    @Override public TagType<ShortTag> m_6458_() { return TYPE; }
}
