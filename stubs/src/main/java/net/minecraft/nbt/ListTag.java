// Stand-in for Minecraft's ListTag: an NBT list whose elements share one tag type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    public static final TagType<ListTag> TYPE = TagType.of("LIST", (in, depth) -> {
        // Only depth is limited here; Minecraft also counts read bytes against a quota.
        if (depth > 512) throw new IOException("NBT tag too deep");
        byte type = in.readByte();
        int n = in.readInt();
        ListTag list = new ListTag();
        // A nonzero count with element type 0 reads EndTags that add rejects, so this throws
        // UnsupportedOperationException, where Minecraft throws its own missing-type error first.
        for (int i = 0; i < n; i++) list.add(NbtIo.typeOf(type).m_7300_(in, depth + 1));
        return list;
    });

    private final List<Tag> list;
    private byte type;

    public ListTag() { this(new ArrayList<>(), (byte) 0); }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    private boolean accepts(Tag tag) {
        if (tag.m_7060_() == 0) return false;
        if (type == 0) {
            type = tag.m_7060_();
            return true;
        }
        return type == tag.m_7060_();
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag tag) {
        Tag old = list.get(i);
        if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        list.set(i, tag);
        return old;
    }
    @Override public void add(int i, Tag tag) {
        if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        list.add(i, tag);
    }
    @Override public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = 0;
        return old;
    }
    @Override public void clear() { list.clear(); type = 0; }

    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public int m_128763_(int i) { return i >= 0 && i < size() && get(i) instanceof IntTag t ? t.m_7047_() : 0; }
    /** getElementType */
    public byte m_7264_() { return type; }

    @Override public byte m_7060_() { return TAG_LIST; }
    @Override public ListTag m_6426_() {
        List<Tag> copy = new ArrayList<>();
        for (Tag t : list) copy.add(t.m_6426_());
        return new ListTag(copy, type);
    }
    /**
     * Prints elements with commas and spaces, not Minecraft's compact SNBT.
     */
    @Override public String m_7916_() { return toString(); }
    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.m_6434_(out);
    }
    @Override public TagType<ListTag> m_6458_() { return TYPE; }
    @Override public String toString() { return list.toString(); }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
