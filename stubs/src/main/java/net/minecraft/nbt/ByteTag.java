// Stand-in for Minecraft's ByteTag: an NBT byte value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    public static final TagType<ByteTag> TYPE = TagType.of("BYTE", (in, depth) -> new ByteTag(in.readByte()));
    private final byte value;

    public ByteTag(byte value) { this.value = value; }

    /**
     * This makes a new tag on each call, where Minecraft hands back one cached tag per byte value.
     */
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }
    public static final ByteTag f_128259_ = new ByteTag((byte) 0);
    public static final ByteTag f_128260_ = new ByteTag((byte) 1);
    public static ByteTag m_128273_(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    @Override public Number m_8103_() { return value; }
    @Override public byte m_7060_() { return 1; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeByte(value); }
    @Override public TagType<ByteTag> m_6458_() { return TYPE; }
}
