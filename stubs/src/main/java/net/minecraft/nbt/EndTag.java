// Stand-in for Minecraft's EndTag: the NBT end marker.
package net.minecraft.nbt;

import java.io.DataOutput;

public class EndTag implements Tag {
    public static final EndTag f_128534_ = new EndTag();
    public static final TagType<EndTag> TYPE = TagType.of("END", (in, depth) -> f_128534_);

    private EndTag() {}

    @Override public byte m_7060_() { return TAG_END; }
    @Override public EndTag m_6426_() { return this; }
    /**
     * toString stays Object's default here; Minecraft's EndTag prints END.
     */
    @Override public String m_7916_() { return "END"; }
    @Override public void m_6434_(DataOutput out) {}
    @Override public TagType<EndTag> m_6458_() { return TYPE; }
}
