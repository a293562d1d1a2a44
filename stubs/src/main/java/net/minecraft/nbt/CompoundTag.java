// Stand-in for Minecraft's CompoundTag: an NBT map from names to tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    public static final TagType<CompoundTag> TYPE = TagType.of("COMPOUND", (in, depth) -> {
        // Minecraft throws a RuntimeException past depth 512 and also caps total size through an
        // accounter; this stub throws IOException and checks depth only.
        if (depth > 512) throw new IOException("NBT tag too deep");
        CompoundTag tag = new CompoundTag();
        byte type;
        while ((type = in.readByte()) != 0) {
            String name = in.readUTF();
            tag.tags.put(name, NbtIo.typeOf(type).m_7300_(in, depth + 1));
        }
        return tag;
    });

    private final Map<String, Tag> tags;

    /**
     * A LinkedHashMap keeps insertion order, so iteration, toString and written bytes follow it;
     * Minecraft's uses a HashMap, which keeps no such order.
     */
    public CompoundTag() { this(new LinkedHashMap<>()); }
    protected CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    public Set<String> m_128431_() { return tags.keySet(); }
    public int m_128440_() { return tags.size(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    /**
     * Minecraft throws IllegalArgumentException for a null value; this stub throws
     * NullPointerException.
     */
    public Tag m_128365_(String key, Tag value) { if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key); return tags.put(key, value); }
    public void m_128344_(String key, byte v) { tags.put(key, ByteTag.m_128266_(v)); }
    public void m_128376_(String key, short v) { tags.put(key, ShortTag.m_129258_(v)); }
    public void m_128405_(String key, int v) { tags.put(key, IntTag.m_128679_(v)); }
    public void m_128356_(String key, long v) { tags.put(key, LongTag.m_128882_(v)); }
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.m_128566_(v)); }
    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.m_128500_(v)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.m_128273_(v)); }
    public void m_128382_(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void m_128408_(String key, java.util.List<Integer> v) { tags.put(key, new IntArrayTag(v.stream().mapToInt(Integer::intValue).toArray())); }
    public void m_128388_(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }
    public void m_128362_(String key, UUID id) { tags.put(key, NbtUtils.m_129226_(id)); }

    public Tag m_128423_(String key) { return tags.get(key); }
    public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? 0 : t.m_7060_(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public boolean m_128425_(String key, int type) {
        byte id = m_128435_(key);
        if (id == type) return true;
        return type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }
    private NumericTag number(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }
    public byte m_128445_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7063_(); }
    public short m_128448_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7053_(); }
    public int m_128451_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7047_(); }
    public long m_128454_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7046_(); }
    public float m_128457_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7057_(); }
    public double m_128459_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7061_(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }
    public byte[] m_128463_(String key) { return tags.get(key) instanceof ByteArrayTag t ? t.m_128227_() : new byte[0]; }
    public int[] m_128465_(String key) { return tags.get(key) instanceof IntArrayTag t ? t.m_128648_() : new int[0]; }
    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag t ? t.m_128851_() : new long[0]; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag t && t.m_128648_().length == 4; }
    public UUID m_128342_(String key) { return NbtUtils.m_129233_(tags.get(key)); }

    public void m_128473_(String key) { tags.remove(key); }
    /** merge */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag mine = tags.get(e.getKey());
            if (e.getValue() instanceof CompoundTag c && mine instanceof CompoundTag own) own.m_128391_(c);
            else tags.put(e.getKey(), e.getValue().m_6426_());
        }
        return this;
    }

    @Override public byte m_7060_() { return TAG_COMPOUND; }
    @Override public CompoundTag m_6426_() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.m_6426_()));
        return new CompoundTag(copy);
    }
    @Override public String m_7916_() { return toString(); }
    @Override public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            if (e.getValue().m_7060_() != 0) {
                out.writeUTF(e.getKey());
                e.getValue().m_6434_(out);
            }
        }
        out.writeByte(0);
    }
    @Override public TagType<CompoundTag> m_6458_() { return TYPE; }
    /**
     * Keys are never quoted and values print through their own toString; Minecraft prints SNBT and
     * quotes keys that are not plain names.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(e.getKey()).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
