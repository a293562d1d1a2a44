// Stand-in for Minecraft's ListTag: an NBT list whose elements share one tag type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    public static final TagType<ListTag> TYPE = TagType.of("LIST", (in, depth) -> {
        if (depth > 512) throw new IOException("NBT tag too deep");
        byte type = in.readByte();
        int n = in.readInt();
        ListTag list = new ListTag();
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

    /** addTag / setTag style helpers */
    public boolean m_7614_(int i, Tag tag) { if (!accepts(tag)) return false; list.add(i, tag); return true; }
    public boolean m_7615_(int i, Tag tag) { if (!accepts(tag)) return false; list.set(i, tag); return true; }

    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128744_(int i) { return i >= 0 && i < size() && get(i) instanceof ListTag l ? l : new ListTag(); }
    public short m_128757_(int i) { return i >= 0 && i < size() && get(i) instanceof ShortTag t ? t.m_7053_() : 0; }
    public int m_128763_(int i) { return i >= 0 && i < size() && get(i) instanceof IntTag t ? t.m_7047_() : 0; }
    public int[] m_128767_(int i) { return i >= 0 && i < size() && get(i) instanceof IntArrayTag t ? t.m_128648_() : new int[0]; }
    public long[] m_177991_(int i) { return i >= 0 && i < size() && get(i) instanceof LongArrayTag t ? t.m_128851_() : new long[0]; }
    public double m_128772_(int i) { return i >= 0 && i < size() && get(i) instanceof DoubleTag t ? t.m_7061_() : 0; }
    public float m_128775_(int i) { return i >= 0 && i < size() && get(i) instanceof FloatTag t ? t.m_7057_() : 0; }
    public String m_128778_(int i) {
        if (i < 0 || i >= size()) return "";
        Tag t = get(i);
        return t instanceof StringTag ? t.m_7916_() : t.toString();
    }
    /** getElementType */
    public byte m_7264_() { return type; }

    @Override public byte m_7060_() { return TAG_LIST; }
    @Override public ListTag m_6426_() {
        List<Tag> copy = new ArrayList<>();
        for (Tag t : list) copy.add(t.m_6426_());
        return new ListTag(copy, type);
    }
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
