// Stand-in for Minecraft's Direction: the six block faces, with axes, planes and rotations.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Predicate;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    public static final Codec<Direction> f_175356_ = Codec.STRING.comapFlatMap(
            s -> {
                Direction d = m_122402_(s);
                return d != null ? com.mojang.serialization.DataResult.success(d)
                        : com.mojang.serialization.DataResult.error(() -> "Unknown direction: " + s);
            },
            Direction::m_7912_);

    private static final Direction[] BY_3D = {DOWN, UP, NORTH, SOUTH, WEST, EAST};
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, int x, int y, int z) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = new Vec3i(x, y, z);
    }

    public int m_122411_() { return data3d; }
    public int m_122416_() { return data2d; }
    public Axis m_122434_() { return axis; }
    public Direction m_122424_() { return BY_3D[oppositeIndex]; }
    public int m_122429_() { return normal.m_123341_(); }
    public int m_122430_() { return normal.m_123342_(); }
    public int m_122431_() { return normal.m_123343_(); }
    @Override public String m_7912_() { return name; }

    /** getClockWise (around Y) */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public static Direction m_122376_(int data3d) { return BY_3D[Math.abs(data3d % BY_3D.length)]; }
    public static Direction m_122407_(int data2d) { return BY_2D[Math.abs(data2d % BY_2D.length)]; }
    /** fromYRot */
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public static Direction m_122402_(String name) {
        if (name == null) return null;
        for (Direction d : values()) if (d.name.equals(name.toLowerCase(Locale.ROOT))) return d;
        return null;
    }
    /** getNearest(x, y, z) */
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        // For a zero vector this stub returns DOWN, the first face whose dot product beats
        // negative infinity; Minecraft starts from NORTH with the smallest positive float as the
        // bar, so it returns NORTH there.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.m_122429_() + y * d.m_122430_() + z * d.m_122431_();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int step) { this.step = step; }
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x") {
            public int m_7863_(int x, int y, int z) { return x; }
            public double m_6150_(double x, double y, double z) { return x; }
        },
        Y("y") {
            public int m_7863_(int x, int y, int z) { return y; }
            public double m_6150_(double x, double y, double z) { return y; }
        },
        Z("z") {
            public int m_7863_(int x, int y, int z) { return z; }
            public double m_6150_(double x, double y, double z) { return z; }
        };

        private final String name;
        Axis(String name) { this.name = name; }

        public abstract int m_7863_(int x, int y, int z);
        public abstract double m_6150_(double x, double y, double z);
        public boolean m_122478_() { return this == Y; }
        @Override public String m_7912_() { return name; }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_() == this; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(new Direction[] {NORTH, EAST, SOUTH, WEST}),
        VERTICAL(new Direction[] {UP, DOWN});

        private final Direction[] faces;
        Plane(Direction[] faces) { this.faces = faces; }

        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
        @Override public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }
    }
}
