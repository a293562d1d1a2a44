// Stand-in for Minecraft's Vec3i: an integer 3D vector (base of BlockPos and SectionPos).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

public class Vec3i implements Comparable<Vec3i> {
    /**
     * Minecraft's codec is built on an int stream, so under NBT ops it writes an int array; this
     * stub writes a list of ints and, when reading, needs a list of exactly three.
     */
    public static final Codec<Vec3i> f_123287_ = Codec.INT.listOf().comapFlatMap(
            l -> l.size() == 3 ? DataResult.success(new Vec3i(l.get(0), l.get(1), l.get(2)))
                    : DataResult.error(() -> "Vec3i needs 3 ints: " + l),
            v -> List.of(v.m_123341_(), v.m_123342_(), v.m_123343_()));
    public static final Vec3i f_123288_ = new Vec3i(0, 0, 0);

    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }

    protected Vec3i m_142451_(int x) { this.x = x; return this; }
    protected Vec3i m_142448_(int y) { this.y = y; return this; }
    protected Vec3i m_142443_(int z) { this.z = z; return this; }

    /** offset */
    public Vec3i m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz); }
    public Vec3i m_121955_(Vec3i o) { return m_7918_(o.x, o.y, o.z); }
    public Vec3i m_121996_(Vec3i o) { return m_7918_(-o.x, -o.y, -o.z); }
    public Vec3i m_123315_(Vec3i o) { return new Vec3i(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    /**
     * This always makes a new vector; Minecraft returns this for a scale of 1 and the shared zero
     * vector for 0.
     */
    public Vec3i m_7724_(int scale) { return new Vec3i(x * scale, y * scale, z * scale); }
    public Vec3i m_7494_() { return m_6630_(1); }
    public Vec3i m_6630_(int n) { return m_5484_(Direction.UP, n); }
    public Vec3i m_7495_() { return m_6625_(1); }
    public Vec3i m_6625_(int n) { return m_5484_(Direction.DOWN, n); }
    public Vec3i m_121945_(Direction d) { return m_5484_(d, 1); }
    public Vec3i m_5484_(Direction d, int n) { return n == 0 ? this : new Vec3i(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n); }

    /** distSqr */
    public double m_123331_(Vec3i o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return dx * dx + dy * dy + dz * dz; }
    /** distToLowCornerSqr */
    public double m_203193_(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    /** distToCenterSqr */
    public double m_203198_(double px, double py, double pz) { double dx = x + 0.5 - px, dy = y + 0.5 - py, dz = z + 0.5 - pz; return dx * dx + dy * dy + dz * dz; }
    public double m_203193_(Position p) { return m_203193_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }
    public double m_203202_(net.minecraft.core.Position p) { return m_203198_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }
    /** closerThan */
    public boolean m_123314_(Vec3i o, double d) { return m_123331_(o) < d * d; }
    /** closerToCenterThan */
    public boolean m_203195_(Position p, double d) { return m_203202_(p) < d * d; }
    /** distManhattan */
    public int m_123333_(Vec3i o) { return Math.abs(o.x - x) + Math.abs(o.y - y) + Math.abs(o.z - z); }
    /** get(axis) */
    public int m_123304_(Direction.Axis a) { return a.m_7863_(x, y, z); }
    public String m_123344_() { return x + ", " + y + ", " + z; }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof Vec3i v && v.x == x && v.y == y && v.z == z);
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public int compareTo(Vec3i o) {
        if (y != o.y) return Integer.compare(y, o.y);
        if (z != o.z) return Integer.compare(z, o.z);
        return Integer.compare(x, o.x);
    }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
