// Stand-in for Minecraft's ChunkPos: a chunk's x and z, and packing them into a long.
package net.minecraft.world.level;

import java.util.stream.Stream;
import net.minecraft.core.BlockPos;

public class ChunkPos {
    public static final ChunkPos f_186419_ = new ChunkPos(0, 0);

    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >> 32));
    }

    public static long m_45589_(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static long m_151388_(BlockPos pos) {
        return m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public static int m_45592_(long packed) {
        return (int) (packed & 0xFFFFFFFFL);
    }

    public static int m_45602_(long packed) {
        return (int) (packed >>> 32 & 0xFFFFFFFFL);
    }

    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

    public int m_45604_() { return f_45578_ << 4; }

    public int m_45605_() { return f_45579_ << 4; }

    public int m_45608_() { return (f_45578_ << 4) + 15; }

    public int m_45609_() { return (f_45579_ << 4) + 15; }

    public int m_151390_() { return m_45604_() + 8; }

    public int m_151393_() { return m_45605_() + 8; }

    public BlockPos m_45615_() { return new BlockPos(m_45604_(), 0, m_45605_()); }

    /**
     * Chessboard distance, as in the game: chunks (0,0) and (3,-5) are 5 apart.
     */
    public int m_45594_(ChunkPos other) {
        return Math.max(Math.abs(f_45578_ - other.f_45578_), Math.abs(f_45579_ - other.f_45579_));
    }

    /** Every chunk in the rectangle spanned by the two corners, row by row. */
    public static Stream<ChunkPos> m_45599_(ChunkPos a, ChunkPos b) {
        int x0 = Math.min(a.f_45578_, b.f_45578_), x1 = Math.max(a.f_45578_, b.f_45578_);
        int z0 = Math.min(a.f_45579_, b.f_45579_), z1 = Math.max(a.f_45579_, b.f_45579_);
        Stream.Builder<ChunkPos> out = Stream.builder();
        // Always starts at the min corner, while the game walks from the first corner toward the
        // second.
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) out.add(new ChunkPos(x, z));
        return out.build();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, but a different hash than the game's, so hash-set order differs.
        return 31 * f_45578_ + f_45579_;
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
