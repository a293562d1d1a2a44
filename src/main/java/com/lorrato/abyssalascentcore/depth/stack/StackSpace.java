/*
 * Determines where a y lies in the dimension stack and moves positions across the plane between
 * adjacent layers. Lookups walk DimensionStack.stackFor in order, treating index i + 1 as the
 * layer below and i - 1 as the layer above. An Across record then shifts only y, by the offset
 * from one plane to the other, and leaves x and z as they are.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Space as the dimension stack defines it: each dimension occupies a y-range, and the
 * bottom plane of one dimension meets the top plane of the one below it.
 *
 * <p>Coordinates cross a plane by matching offsets, so y moves 1:1 across it.
 */
public final class StackSpace {

    private StackSpace() {}

    /** The y-range a dimension occupies as the stack sees it, as [minY, maxY). */
    public static int[] range(Level level) {
        // The first entry naming this dimension supplies its range. A dimension not in the stack
        // uses the level's full build range.
        for (DimensionStack.Entry entry : DimensionStack.stackFor(level)) {
            if (entry.dimension().equals(level.m_46472_().m_135782_())) {
                return new int[] { entry.minY(), entry.maxY() };
            }
        }
        return new int[] { level.m_141937_(), level.m_151558_() };
    }

    public static boolean inside(Level level, double y) {
        int[] range = range(level);
        return y >= range[0] && y < range[1];
    }

    /** The plane crossing for {@code y} beyond this dimension's range, or null. */
    public static Across across(Level level, double y) {
        List<DimensionStack.Entry> stack = DimensionStack.stackFor(level);
        for (int i = 0; i < stack.size(); i++) {
            DimensionStack.Entry entry = stack.get(i);
            if (entry.dimension().equals(level.m_46472_().m_135782_())) {
                // Below the bottom plane, when a layer follows this one, this layer's minY meets
                // the lower layer's maxY. Example: minY 0 and a lower maxY of 256 send y -3 to
                // 253.
                if (y < entry.minY() && i + 1 < stack.size()) {
                    DimensionStack.Entry below = stack.get(i + 1);
                    return new Across(key(below), entry.minY(), below.maxY());
                }
                if (y >= entry.maxY() && i > 0) {
                    DimensionStack.Entry above = stack.get(i - 1);
                    // Above the top plane, this layer's maxY meets the upper layer's minY.
                    // Example: maxY 256 and an upper minY of 0 send y 260 to 4.
                    return new Across(key(above), entry.maxY(), above.minY());
                }
                // A y inside the range gives null, and so does a y beyond an end with no
                // neighbouring layer.
                return null;
            }
        }
        return null;
    }

    /** The plane crossing from {@code from} to an adjacent layer {@code to}, above or below, or null. */
    public static Across between(Level from, ResourceKey<Level> to) {
        List<DimensionStack.Entry> stack = DimensionStack.stackFor(from);
        for (int i = 0; i < stack.size(); i++) {
            DimensionStack.Entry entry = stack.get(i);
            if (entry.dimension().equals(from.m_46472_().m_135782_())) {
                // Only an immediate neighbour matches; a layer two or more steps away gives null.
                if (i + 1 < stack.size() && stack.get(i + 1).dimension().equals(to.m_135782_())) {
                    return new Across(to, entry.minY(), stack.get(i + 1).maxY());
                }
                if (i > 0 && stack.get(i - 1).dimension().equals(to.m_135782_())) {
                    return new Across(to, entry.maxY(), stack.get(i - 1).minY());
                }
            }
        }
        return null;
    }

    public static Vec3 seenFrom(Level level, Vec3 pos, Level viewer) {
        if (level == viewer) {
            return pos;
        }
        // The result is null when the viewer's dimension is not adjacent, so callers can tell that
        // the position is not visible from there.
        Across way = between(level, viewer.m_46472_());
        return way == null ? null : way.vec(pos);
    }

    /**
     * Reads at a position through the planes: outside this dimension's range the read goes to
     * the adjacent dimension; {@code outside} when that isn't there or not loaded.
     */
    public static <T> T lookUp(Level level, BlockPos pos, Function<ResourceKey<Level>, Level> levels,
            BiFunction<Level, BlockPos, T> read, T outside) {
        // Inside the range, or beyond an end with no neighbour, the read stays in this level.
        Across way = inside(level, pos.m_123342_()) ? null : across(level, pos.m_123342_());
        if (way == null) {
            return read.apply(level, pos);
        }
        Level other = levels.apply(way.dimension());
        if (other == null) {
            return outside;
        }
        BlockPos there = way.pos(pos);
        // If the target position is not loaded, outside is returned instead of reading there.
        return !other.m_46749_(there) ? outside : read.apply(other, there);
    }

    /** True when {@code pos} is at the top or bottom of this dimension's range and that face leads into another dimension. */
    public static boolean atPortalFace(Level level, BlockPos pos, Direction direction) {
        int[] range = range(level);
        if (direction == Direction.UP) {
            // The face counts only when the block sits on the top row, range[1] - 1, and a
            // crossing exists at the first y above it.
            return pos.m_123342_() == range[1] - 1 && across(level, range[1]) != null;
        }
        return direction == Direction.DOWN && pos.m_123342_() == range[0] && across(level, range[0] - 1) != null;
    }

    private static ResourceKey<Level> key(DimensionStack.Entry entry) {
        return ResourceKey.m_135785_(Registries.f_256858_, entry.dimension());
    }

    /** How one plane maps to the other: y' = toPlane + (y - fromPlane). */
    public record Across(ResourceKey<Level> dimension, int fromPlane, int toPlane) {

        public double y(double y) {
            // Example: fromPlane 0 and toPlane 256 map y -0.5 to 255.5.
            return toPlane + (y - fromPlane);
        }

        public BlockPos pos(BlockPos pos) {
            return new BlockPos(pos.m_123341_(), toPlane + (pos.m_123342_() - fromPlane), pos.m_123343_());
        }

        public Vec3 vec(Vec3 vec) {
            return new Vec3(vec.f_82479_, y(vec.f_82480_), vec.f_82481_);
        }
    }
}
