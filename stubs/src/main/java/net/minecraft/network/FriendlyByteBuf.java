// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with Minecraft's encodings (varints, strings, ids, positions, NBT, UUIDs, collections).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

public class FriendlyByteBuf extends ByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    @FunctionalInterface
    public interface Reader<T> extends Function<FriendlyByteBuf, T> {}

    @FunctionalInterface
    public interface Writer<T> extends BiConsumer<FriendlyByteBuf, T> {}

    // ---- varints ----
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            source.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }
    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & -128L) != 0L) {
            source.writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }
    public long m_130258_() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
            if (shift > 70) throw new RuntimeException("VarLong too big");
        } while ((b & 128) != 0);
        return value;
    }

    // ---- strings and ids ----
    public FriendlyByteBuf m_130070_(String text) { return m_130072_(text, 32767); }
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Throws IllegalArgumentException; Minecraft throws netty's EncoderException with this
        // message.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }
    public String m_130277_() { return m_130136_(32767); }
    public String m_130136_(int maxLength) {
        int bytes = m_130242_();
        // Failures here throw IllegalStateException, where Minecraft throws netty's
        // DecoderException.
        if (bytes > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        if (bytes < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String text = source.toString(source.readerIndex(), bytes, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + bytes);
        if (text.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }

    // ---- positions, uuids ----
    public FriendlyByteBuf m_130064_(BlockPos pos) { source.writeLong(pos.m_121878_()); return this; }
    public BlockPos m_130135_() { return BlockPos.m_122022_(source.readLong()); }
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }
    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    // ---- enums ----
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    // ---- NBT ----
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(0);
            return this;
        }
        try {
            // An IOException becomes IllegalArgumentException here; Minecraft wraps it in
            // EncoderException.
            NbtIo.m_128941_(tag, new io.netty.buffer.ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
    public CompoundTag m_130260_() {
        int start = source.readerIndex();
        byte type = source.readByte();
        if (type == 0) return null;
        source.readerIndex(start);
        try {
            // Reads with no byte quota, and an IOException becomes IllegalStateException;
            // Minecraft's no-argument read caps the tag at a fixed byte budget and wraps failures
            // in EncoderException.
            return NbtIo.m_128928_(new io.netty.buffer.ByteBufInputStream(source));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- text components (as JSON, style included) ----
    public FriendlyByteBuf m_130083_(Component text) { return m_130072_(Component.Serializer.m_130703_(text), 262144); }
    public Component m_130238_() { return Component.Serializer.m_130701_(m_130136_(262144)); }

    // ---- collections ----
    public <T> void m_236828_(Collection<T> values, Writer<T> writer) {
        m_130130_(values.size());
        for (T v : values) writer.accept(this, v);
    }
    public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Reader<T> reader) {
        int n = m_130242_();
        C out = factory.apply(n);
        for (int i = 0; i < n; i++) out.add(reader.apply(this));
        return out;
    }
    public <T> List<T> m_236845_(Reader<T> reader) { return m_236838_(ArrayList::new, reader); }
    public <K, V> void m_236831_(Map<K, V> map, Writer<K> keys, Writer<V> values) {
        m_130130_(map.size());
        map.forEach((k, v) -> {
            keys.accept(this, k);
            values.accept(this, v);
        });
    }
    public <K, V, M extends Map<K, V>> M m_236841_(IntFunction<M> factory, Reader<K> keys, Reader<V> values) {
        int n = m_130242_();
        M out = factory.apply(n);
        for (int i = 0; i < n; i++) {
            K k = keys.apply(this);
            out.put(k, values.apply(this));
        }
        return out;
    }
    public <T> void m_236835_(Optional<T> value, Writer<T> writer) {
        if (value.isPresent()) {
            source.writeBoolean(true);
            writer.accept(this, value.get());
        } else {
            source.writeBoolean(false);
        }
    }
    public <T> Optional<T> m_236860_(Reader<T> reader) { return source.readBoolean() ? Optional.of(reader.apply(this)) : Optional.empty(); }

    // ---- ByteBuf, handed on to the wrapped buffer ----
    @Override public boolean equals(java.lang.Object a0) { return source.equals(a0); }
    @Override public java.lang.String toString(int a0, int a1, java.nio.charset.Charset a2) { return source.toString(a0, a1, a2); }
    @Override public java.lang.String toString(java.nio.charset.Charset a0) { return source.toString(a0); }
    @Override public java.lang.String toString() { return source.toString(); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public int compareTo(io.netty.buffer.ByteBuf a0) { return source.compareTo(a0); }
    @Override public int indexOf(int a0, int a1, byte a2) { return source.indexOf(a0, a1, a2); }
    @Override public boolean getBoolean(int a0) { return source.getBoolean(a0); }
    @Override public byte getByte(int a0) { return source.getByte(a0); }
    @Override public short getShort(int a0) { return source.getShort(a0); }
    @Override public char getChar(int a0) { return source.getChar(a0); }
    @Override public int getInt(int a0) { return source.getInt(a0); }
    @Override public long getLong(int a0) { return source.getLong(a0); }
    @Override public float getFloat(int a0) { return source.getFloat(a0); }
    @Override public double getDouble(int a0) { return source.getDouble(a0); }
    @Override public FriendlyByteBuf clear() { source.clear(); return this; }
    @Override public FriendlyByteBuf getBytes(int a0, byte[] a1, int a2, int a3) { source.getBytes(a0, a1, a2, a3); return this; }
    @Override public FriendlyByteBuf getBytes(int a0, java.nio.ByteBuffer a1) { source.getBytes(a0, a1); return this; }
    @Override public FriendlyByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException { source.getBytes(a0, a1, a2); return this; }
    @Override public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException { return source.getBytes(a0, a1, a2); }
    @Override public FriendlyByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1) { source.getBytes(a0, a1); return this; }
    @Override public FriendlyByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) { source.getBytes(a0, a1, a2); return this; }
    @Override public FriendlyByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) { source.getBytes(a0, a1, a2, a3); return this; }
    @Override public FriendlyByteBuf getBytes(int a0, byte[] a1) { source.getBytes(a0, a1); return this; }
    @Override public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return source.getBytes(a0, a1, a2, a3); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public FriendlyByteBuf writeInt(int a0) { source.writeInt(a0); return this; }
    @Override public int readInt() { return source.readInt(); }
    @Override public FriendlyByteBuf setBoolean(int a0, boolean a1) { source.setBoolean(a0, a1); return this; }
    @Override public FriendlyByteBuf setByte(int a0, int a1) { source.setByte(a0, a1); return this; }
    @Override public FriendlyByteBuf setChar(int a0, int a1) { source.setChar(a0, a1); return this; }
    @Override public FriendlyByteBuf setShort(int a0, int a1) { source.setShort(a0, a1); return this; }
    @Override public FriendlyByteBuf setInt(int a0, int a1) { source.setInt(a0, a1); return this; }
    @Override public FriendlyByteBuf setLong(int a0, long a1) { source.setLong(a0, a1); return this; }
    @Override public FriendlyByteBuf setFloat(int a0, float a1) { source.setFloat(a0, a1); return this; }
    @Override public FriendlyByteBuf setDouble(int a0, double a1) { source.setDouble(a0, a1); return this; }
    /**
     * Here and in slice, duplicate, order, readBytes(int), readSlice, asReadOnly and the retained
     * forms, the result is wrapped in a new FriendlyByteBuf; Minecraft hands back the wrapped
     * buffer's result as is.
     */
    @Override public io.netty.buffer.ByteBuf copy(int a0, int a1) { return new FriendlyByteBuf(source.copy(a0, a1)); }
    @Override public io.netty.buffer.ByteBuf copy() { return new FriendlyByteBuf(source.copy()); }
    @Override public io.netty.buffer.ByteBuf unwrap() { return source; }
    @Override public int capacity() { return source.capacity(); }
    @Override public FriendlyByteBuf capacity(int a0) { source.capacity(a0); return this; }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public io.netty.buffer.ByteBuf slice() { return new FriendlyByteBuf(source.slice()); }
    @Override public io.netty.buffer.ByteBuf slice(int a0, int a1) { return new FriendlyByteBuf(source.slice(a0, a1)); }
    @Override public io.netty.buffer.ByteBuf duplicate() { return new FriendlyByteBuf(source.duplicate()); }
    @Override public java.nio.ByteOrder order() { return source.order(); }
    @Override public io.netty.buffer.ByteBuf order(java.nio.ByteOrder a0) { return new FriendlyByteBuf(source.order(a0)); }
    @Override public FriendlyByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) { source.readBytes(a0, a1, a2); return this; }
    @Override public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return source.readBytes(a0, a1, a2); }
    @Override public FriendlyByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1) { source.readBytes(a0, a1); return this; }
    @Override public FriendlyByteBuf readBytes(byte[] a0, int a1, int a2) { source.readBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(int a0) { return new FriendlyByteBuf(source.readBytes(a0)); }
    @Override public FriendlyByteBuf readBytes(byte[] a0) { source.readBytes(a0); return this; }
    @Override public FriendlyByteBuf readBytes(io.netty.buffer.ByteBuf a0) { source.readBytes(a0); return this; }
    @Override public FriendlyByteBuf readBytes(java.nio.ByteBuffer a0) { source.readBytes(a0); return this; }
    @Override public FriendlyByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException { source.readBytes(a0, a1); return this; }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException { return source.readBytes(a0, a1); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException { return source.writeBytes(a0, a1); }
    @Override public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return source.writeBytes(a0, a1, a2); }
    @Override public FriendlyByteBuf writeBytes(io.netty.buffer.ByteBuf a0) { source.writeBytes(a0); return this; }
    @Override public FriendlyByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1) { source.writeBytes(a0, a1); return this; }
    @Override public FriendlyByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) { source.writeBytes(a0, a1, a2); return this; }
    @Override public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException { return source.writeBytes(a0, a1); }
    @Override public FriendlyByteBuf writeBytes(java.nio.ByteBuffer a0) { source.writeBytes(a0); return this; }
    @Override public FriendlyByteBuf writeBytes(byte[] a0, int a1, int a2) { source.writeBytes(a0, a1, a2); return this; }
    @Override public FriendlyByteBuf writeBytes(byte[] a0) { source.writeBytes(a0); return this; }
    @Override public FriendlyByteBuf writeChar(int a0) { source.writeChar(a0); return this; }
    @Override public char readChar() { return source.readChar(); }
    @Override public FriendlyByteBuf writeFloat(float a0) { source.writeFloat(a0); return this; }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public FriendlyByteBuf skipBytes(int a0) { source.skipBytes(a0); return this; }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public short readShort() { return source.readShort(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public FriendlyByteBuf writeBoolean(boolean a0) { source.writeBoolean(a0); return this; }
    @Override public FriendlyByteBuf writeByte(int a0) { source.writeByte(a0); return this; }
    @Override public FriendlyByteBuf writeShort(int a0) { source.writeShort(a0); return this; }
    @Override public FriendlyByteBuf writeLong(long a0) { source.writeLong(a0); return this; }
    @Override public FriendlyByteBuf writeDouble(double a0) { source.writeDouble(a0); return this; }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int a0) { return source.isReadable(a0); }
    @Override public boolean isWritable(int a0) { return source.isWritable(a0); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public FriendlyByteBuf setIndex(int a0, int a1) { source.setIndex(a0, a1); return this; }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public io.netty.buffer.ByteBufAllocator alloc() { return source.alloc(); }
    @Override public io.netty.buffer.ByteBuf asReadOnly() { return new FriendlyByteBuf(source.asReadOnly()); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public FriendlyByteBuf readerIndex(int a0) { source.readerIndex(a0); return this; }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public FriendlyByteBuf writerIndex(int a0) { source.writerIndex(a0); return this; }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public FriendlyByteBuf markReaderIndex() { source.markReaderIndex(); return this; }
    @Override public FriendlyByteBuf resetReaderIndex() { source.resetReaderIndex(); return this; }
    @Override public FriendlyByteBuf markWriterIndex() { source.markWriterIndex(); return this; }
    @Override public FriendlyByteBuf resetWriterIndex() { source.resetWriterIndex(); return this; }
    @Override public FriendlyByteBuf discardReadBytes() { source.discardReadBytes(); return this; }
    @Override public FriendlyByteBuf discardSomeReadBytes() { source.discardSomeReadBytes(); return this; }
    @Override public int ensureWritable(int a0, boolean a1) { return source.ensureWritable(a0, a1); }
    @Override public FriendlyByteBuf ensureWritable(int a0) { source.ensureWritable(a0); return this; }
    @Override public short getUnsignedByte(int a0) { return source.getUnsignedByte(a0); }
    @Override public short getShortLE(int a0) { return source.getShortLE(a0); }
    @Override public int getUnsignedShort(int a0) { return source.getUnsignedShort(a0); }
    @Override public int getUnsignedShortLE(int a0) { return source.getUnsignedShortLE(a0); }
    @Override public int getMedium(int a0) { return source.getMedium(a0); }
    @Override public int getMediumLE(int a0) { return source.getMediumLE(a0); }
    @Override public int getUnsignedMedium(int a0) { return source.getUnsignedMedium(a0); }
    @Override public int getUnsignedMediumLE(int a0) { return source.getUnsignedMediumLE(a0); }
    @Override public int getIntLE(int a0) { return source.getIntLE(a0); }
    @Override public long getUnsignedInt(int a0) { return source.getUnsignedInt(a0); }
    @Override public long getUnsignedIntLE(int a0) { return source.getUnsignedIntLE(a0); }
    @Override public long getLongLE(int a0) { return source.getLongLE(a0); }
    @Override public java.lang.CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) { return source.getCharSequence(a0, a1, a2); }
    @Override public FriendlyByteBuf setShortLE(int a0, int a1) { source.setShortLE(a0, a1); return this; }
    @Override public FriendlyByteBuf setMedium(int a0, int a1) { source.setMedium(a0, a1); return this; }
    @Override public FriendlyByteBuf setMediumLE(int a0, int a1) { source.setMediumLE(a0, a1); return this; }
    @Override public FriendlyByteBuf setIntLE(int a0, int a1) { source.setIntLE(a0, a1); return this; }
    @Override public FriendlyByteBuf setLongLE(int a0, long a1) { source.setLongLE(a0, a1); return this; }
    @Override public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException { return source.setBytes(a0, a1, a2); }
    @Override public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException { return source.setBytes(a0, a1, a2); }
    @Override public FriendlyByteBuf setBytes(int a0, java.nio.ByteBuffer a1) { source.setBytes(a0, a1); return this; }
    @Override public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return source.setBytes(a0, a1, a2, a3); }
    @Override public FriendlyByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1) { source.setBytes(a0, a1); return this; }
    @Override public FriendlyByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) { source.setBytes(a0, a1, a2); return this; }
    @Override public FriendlyByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) { source.setBytes(a0, a1, a2, a3); return this; }
    @Override public FriendlyByteBuf setBytes(int a0, byte[] a1) { source.setBytes(a0, a1); return this; }
    @Override public FriendlyByteBuf setBytes(int a0, byte[] a1, int a2, int a3) { source.setBytes(a0, a1, a2, a3); return this; }
    @Override public FriendlyByteBuf setZero(int a0, int a1) { source.setZero(a0, a1); return this; }
    @Override public int setCharSequence(int a0, java.lang.CharSequence a1, java.nio.charset.Charset a2) { return source.setCharSequence(a0, a1, a2); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public io.netty.buffer.ByteBuf readSlice(int a0) { return new FriendlyByteBuf(source.readSlice(a0)); }
    @Override public io.netty.buffer.ByteBuf readRetainedSlice(int a0) { return new FriendlyByteBuf(source.readRetainedSlice(a0)); }
    @Override public java.lang.CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) { return source.readCharSequence(a0, a1); }
    @Override public FriendlyByteBuf writeShortLE(int a0) { source.writeShortLE(a0); return this; }
    @Override public FriendlyByteBuf writeMedium(int a0) { source.writeMedium(a0); return this; }
    @Override public FriendlyByteBuf writeMediumLE(int a0) { source.writeMediumLE(a0); return this; }
    @Override public FriendlyByteBuf writeIntLE(int a0) { source.writeIntLE(a0); return this; }
    @Override public FriendlyByteBuf writeLongLE(long a0) { source.writeLongLE(a0); return this; }
    @Override public FriendlyByteBuf writeZero(int a0) { source.writeZero(a0); return this; }
    @Override public int writeCharSequence(java.lang.CharSequence a0, java.nio.charset.Charset a1) { return source.writeCharSequence(a0, a1); }
    @Override public int bytesBefore(byte a0) { return source.bytesBefore(a0); }
    @Override public int bytesBefore(int a0, byte a1) { return source.bytesBefore(a0, a1); }
    @Override public int bytesBefore(int a0, int a1, byte a2) { return source.bytesBefore(a0, a1, a2); }
    @Override public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) { return source.forEachByte(a0, a1, a2); }
    @Override public int forEachByte(io.netty.util.ByteProcessor a0) { return source.forEachByte(a0); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor a0) { return source.forEachByteDesc(a0); }
    @Override public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) { return source.forEachByteDesc(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf retainedSlice(int a0, int a1) { return new FriendlyByteBuf(source.retainedSlice(a0, a1)); }
    @Override public io.netty.buffer.ByteBuf retainedSlice() { return new FriendlyByteBuf(source.retainedSlice()); }
    @Override public io.netty.buffer.ByteBuf retainedDuplicate() { return new FriendlyByteBuf(source.retainedDuplicate()); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public java.nio.ByteBuffer nioBuffer(int a0, int a1) { return source.nioBuffer(a0, a1); }
    @Override public java.nio.ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) { return source.internalNioBuffer(a0, a1); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) { return source.nioBuffers(a0, a1); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public FriendlyByteBuf retain() { source.retain(); return this; }
    @Override public FriendlyByteBuf retain(int a0) { source.retain(a0); return this; }
    @Override public FriendlyByteBuf touch(java.lang.Object a0) { source.touch(a0); return this; }
    @Override public FriendlyByteBuf touch() { source.touch(); return this; }
    @Override public boolean release(int a0) { return source.release(a0); }
    @Override public boolean release() { return source.release(); }
    @Override public int refCnt() { return source.refCnt(); }
}
