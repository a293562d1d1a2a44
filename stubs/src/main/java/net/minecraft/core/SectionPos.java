// Stand-in for Minecraft's SectionPos: a 16x16x16 section position, with block/section conversions.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos m_123173_(int x, int y, int z) { return new SectionPos(x, y, z); }
    public static SectionPos m_123196_(ChunkPos chunk, int y) { return new SectionPos(chunk.f_45578_, y, chunk.f_45579_); }
    public static SectionPos of(BlockPos pos) {
        return new SectionPos(m_123171_(pos.m_123341_()), m_123171_(pos.m_123342_()), m_123171_(pos.m_123343_()));
    }
    /** bottomOf(chunk) */
    public static SectionPos m_175562_(ChunkAccess chunk) { return m_123196_(chunk.m_7697_(), chunk.m_151560_()); }

    public static int m_123171_(int block) { return block >> 4; }
    public static int m_175552_(double block) { return (int) Math.floor(block) >> 4; }
    public static int m_123223_(int section) { return section << 4; }

    public static long m_123209_(int x, int y, int z) {
        return ((x & 0x3FFFFFL) << 42) | ((z & 0x3FFFFFL) << 20) | (y & 0xFFFFFL);
    }
    public static int m_123213_(long packed) { return (int) (packed << 0 >> 42); }
    public static int m_123225_(long packed) { return (int) (packed << 44 >> 44); }
    public static int m_123230_(long packed) { return (int) (packed << 22 >> 42); }
    public long m_123252_() { return m_123209_(m_123341_(), m_123342_(), m_123343_()); }

    public int m_123206_() { return m_123342_(); }
    public int m_123229_() { return m_123223_(m_123341_()); }
    public int m_123234_() { return m_123223_(m_123342_()); }
    public int m_123239_() { return m_123223_(m_123343_()); }
    public BlockPos m_123249_() { return new BlockPos(m_123229_(), m_123234_(), m_123239_()); }
}
