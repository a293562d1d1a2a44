// Stand-in for Minecraft's StringTag: an NBT string value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    public static final TagType<StringTag> f_129288_ = TagType.of("STRING", (in, depth) -> new StringTag(in.readUTF()));
    public static final TagType<StringTag> TYPE = f_129288_;
    private final String value;

    public StringTag(String value) { this.value = java.util.Objects.requireNonNull(value); }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public StringTag m_6426_() { return this; }
    @Override public String m_7916_() { return value; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public TagType<StringTag> m_6458_() { return TYPE; }
    /**
     * Always double quotes; Minecraft uses single quotes when a double quote comes first.
     */
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
