// Stand-in for Minecraft's BlockPos: an immutable block position, with a packed-long form and a mutable variant.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.util.Mth;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class BlockPos extends Vec3i {
    /**
     * Encodes as a list of ints, not the int stream the game uses, so NBT gets a list tag here
     * rather than an int array.
     */
    public static final Codec<BlockPos> f_121852_ = Codec.INT.listOf().comapFlatMap(
            l -> l.size() == 3 ? DataResult.success(new BlockPos(l.get(0), l.get(1), l.get(2)))
                    : DataResult.error(() -> "BlockPos needs 3 ints: " + l),
            p -> List.of(p.m_123341_(), p.m_123342_(), p.m_123343_()));
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1;
    private static final long MASK_Y = (1L << BITS_Y) - 1;
    private static final int SHIFT_Z = BITS_Y;
    private static final int SHIFT_X = BITS_Y + BITS_XZ;

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    /** containing(x, y, z) */
    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }
    /** containing(position) */
    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }

    // ---- packed long form ----
    public static long m_121882_(int x, int y, int z) {
        return ((x & MASK_XZ) << SHIFT_X) | ((z & MASK_XZ) << SHIFT_Z) | (y & MASK_Y);
    }
    public static int m_121983_(long packed) { return (int) (packed << (64 - SHIFT_X - BITS_XZ) >> (64 - BITS_XZ)); }
    public static int m_122008_(long packed) { return (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y)); }
    public static int m_122015_(long packed) { return (int) (packed << (64 - SHIFT_Z - BITS_XZ) >> (64 - BITS_XZ)); }
    public static BlockPos m_122022_(long packed) { return new BlockPos(m_121983_(packed), m_122008_(packed), m_122015_(packed)); }
    public static long m_121910_(long packed, int dx, int dy, int dz) {
        return m_121882_(m_121983_(packed) + dx, m_122008_(packed) + dy, m_122015_(packed) + dz);
    }
    public static long m_121915_(long packed, Direction d) { return m_121910_(packed, d.m_122429_(), d.m_122430_(), d.m_122431_()); }
    public long m_121878_() { return m_121882_(m_123341_(), m_123342_(), m_123343_()); }

    // ---- neighbours ----
    @Override public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }
    public BlockPos m_7918_(double dx, double dy, double dz) { return m_274561_(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz); }
    @Override public BlockPos m_121955_(Vec3i o) { return m_7918_(o.m_123341_(), o.m_123342_(), o.m_123343_()); }
    @Override public BlockPos m_121996_(Vec3i o) { return m_7918_(-o.m_123341_(), -o.m_123342_(), -o.m_123343_()); }
    /**
     * Always allocates a new position here; the game returns this for a factor of 1 and the zero
     * position for 0.
     */
    @Override public BlockPos m_7724_(int s) { return new BlockPos(m_123341_() * s, m_123342_() * s, m_123343_() * s); }
    @Override public BlockPos m_7494_() { return m_5484_(Direction.UP, 1); }
    @Override public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }
    @Override public BlockPos m_7495_() { return m_5484_(Direction.DOWN, 1); }
    @Override public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); }
    public BlockPos m_122012_() { return m_5484_(Direction.NORTH, 1); }
    public BlockPos m_122019_() { return m_5484_(Direction.SOUTH, 1); }
    public BlockPos m_122024_() { return m_5484_(Direction.WEST, 1); }
    public BlockPos m_122029_() { return m_5484_(Direction.EAST, 1); }
    @Override public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
    @Override public BlockPos m_5484_(Direction d, int n) {
        return n == 0 ? this : new BlockPos(m_123341_() + d.m_122429_() * n, m_123342_() + d.m_122430_() * n, m_123343_() + d.m_122431_() * n);
    }
    /** atY */
    public BlockPos m_175288_(int y) { return new BlockPos(m_123341_(), y, m_123343_()); }
    public BlockPos m_7949_() { return this; }
    public MutableBlockPos m_122032_() { return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_()); }
    /** rotate(rotation) about the origin */
    public BlockPos m_7954_(net.minecraft.world.level.block.Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-m_123343_(), m_123342_(), m_123341_());
            case CLOCKWISE_180 -> new BlockPos(-m_123341_(), m_123342_(), -m_123343_());
            case COUNTERCLOCKWISE_90 -> new BlockPos(m_123343_(), m_123342_(), -m_123341_());
            default -> this;
        };
    }
    /** center as a Vec3 */
    public net.minecraft.world.phys.Vec3 m_252807_() { return net.minecraft.world.phys.Vec3.m_82512_(this); }

    // ---- ranges ----
    /** betweenClosed(a, b): every position of the box, re-using one mutable position. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return m_121976_(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_()),
                Math.max(a.m_123341_(), b.m_123341_()), Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
    }
    public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1) {
        return () -> new java.util.Iterator<BlockPos>() {
            final MutableBlockPos cursor = new MutableBlockPos();
            final int w = x1 - x0 + 1, h = y1 - y0 + 1, d = z1 - z0 + 1;
            final long total = (long) w * h * d;
            long i = 0;
            public boolean hasNext() { return w > 0 && h > 0 && d > 0 && i < total; }
            public BlockPos next() {
                if (!hasNext()) throw new java.util.NoSuchElementException();
                long idx = i++;
                int x = (int) (idx % w);
                long rest = idx / w;
                int y = (int) (rest % h);
                int z = (int) (rest / h);
                return cursor.m_122178_(x0 + x, y0 + y, z0 + z);
            }
        };
    }

    /** withinManhattan */
    public static Iterable<BlockPos> m_121925_(BlockPos center, int rx, int ry, int rz) {
        // Builds the whole list up front, each entry a separate position; the game yields
        // positions lazily through one reused mutable cursor, so callers there must copy a result
        // to keep it.
        List<BlockPos> out = new ArrayList<>();
        int max = rx + ry + rz;
        for (int dist = 0; dist <= max; dist++) {
            for (int dx = -rx; dx <= rx; dx++) for (int dy = -ry; dy <= ry; dy++) for (int dz = -rz; dz <= rz; dz++) {
                if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) == dist) out.add(center.m_7918_(dx, dy, dz));
            }
        }
        return out;
    }
    /** findClosestMatch */
    public static Optional<BlockPos> m_121930_(BlockPos center, int horizontal, int vertical, Predicate<BlockPos> test) {
        for (BlockPos p : m_121925_(center, horizontal, vertical, horizontal)) {
            if (test.test(p)) return Optional.of(p);
        }
        return Optional.empty();
    }

    @Override public String toString() { return "BlockPos{x=" + m_123341_() + ", y=" + m_123342_() + ", z=" + m_123343_() + "}"; }

    /** A position that can be moved in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { this(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { this(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }

        @Override public BlockPos m_7918_(int dx, int dy, int dz) { return super.m_7918_(dx, dy, dz).m_7949_(); }
        @Override public BlockPos m_5484_(Direction d, int n) { return super.m_5484_(d, n).m_7949_(); }
        @Override public BlockPos m_7949_() { return new BlockPos(this); }

        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z) { m_142451_(x); m_142448_(y); m_142443_(z); return this; }
        public MutableBlockPos m_122169_(double x, double y, double z) { return m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }
        /** setWithOffset(pos, dx, dy, dz) */
        public MutableBlockPos m_122154_(Vec3i v, int dx, int dy, int dz) { return m_122178_(v.m_123341_() + dx, v.m_123342_() + dy, v.m_123343_() + dz); }
        /** setWithOffset(pos, direction) */
        public MutableBlockPos m_122159_(Vec3i v, Direction d) { return m_122154_(v, d.m_122429_(), d.m_122430_(), d.m_122431_()); }
        /** move(direction) */
        public MutableBlockPos m_122173_(Direction d) { return m_122175_(d, 1); }
        public MutableBlockPos m_122175_(Direction d, int n) { return m_122184_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n); }
        /** move(dx, dy, dz) */
        public MutableBlockPos m_122184_(int dx, int dy, int dz) { return m_122178_(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz); }
        @Override public MutableBlockPos m_142451_(int x) { super.m_142451_(x); return this; }
        @Override public MutableBlockPos m_142448_(int y) { super.m_142448_(y); return this; }
        @Override public MutableBlockPos m_142443_(int z) { super.m_142443_(z); return this; }
    }
}
