// Stand-in for Minecraft's NbtIo: reads and writes compound tags in the binary NBT format (gzipped or plain).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    static TagType<?> typeOf(byte id) throws IOException {
        return switch (id) {
            case 0 -> EndTag.TYPE;
            case 1 -> ByteTag.TYPE;
            case 2 -> ShortTag.TYPE;
            case 3 -> IntTag.TYPE;
            case 4 -> LongTag.TYPE;
            case 5 -> FloatTag.TYPE;
            case 6 -> DoubleTag.TYPE;
            case 7 -> ByteArrayTag.TYPE;
            case 8 -> StringTag.TYPE;
            case 9 -> ListTag.TYPE;
            case 10 -> CompoundTag.TYPE;
            case 11 -> IntArrayTag.TYPE;
            case 12 -> LongArrayTag.TYPE;
            // Throws as soon as the id is looked up, so even an empty list of an unknown type
            // fails here; Minecraft gives a type that throws only when a tag is read.
            default -> throw new IOException("Unknown NBT tag type " + id);
        };
    }

    /** readCompressed(file) */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) { return m_128939_(in); }
    }
    /** readCompressed(stream) */
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        return m_128928_(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }
    /** writeCompressed(tag, file) */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) { m_128947_(tag, out); }
    }
    /** writeCompressed(tag, stream) */
    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        m_128941_(tag, (DataOutput) data);
        data.close();
    }
    /** read(file), uncompressed */
    public static CompoundTag m_128953_(File file) throws IOException {
        if (!file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) { return m_128928_(in); }
    }
    /** write(tag, file), uncompressed */
    public static void m_128955_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) { m_128941_(tag, (DataOutput) out); }
    }
    /** read(input) */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        // An end byte as root gives an empty compound here; Minecraft's read throws instead.
        if (type == 0) return new CompoundTag();
        in.readUTF();
        Tag tag = typeOf(type).m_7300_(in, 0);
        if (tag instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }
    /** write(tag, output) */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.m_7060_());
        out.writeUTF("");
        tag.m_6434_(out);
    }
}
