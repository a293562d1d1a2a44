// Stand-in for Minecraft's VoxelShape: a block-local shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    public List<AABB> m_83299_() {
        return new ArrayList<>(boxes);
    }

    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB all = boxes.get(0);
        for (AABB b : boxes) all = all.m_82367_(b);
        return all;
    }

    public double m_83288_(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.POSITIVE_INFINITY;
        AABB b = m_83215_();
        return switch (axis) { case X -> b.f_82288_; case Y -> b.f_82289_; case Z -> b.f_82290_; };
    }

    public double m_83297_(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        AABB b = m_83215_();
        return switch (axis) { case X -> b.f_82291_; case Y -> b.f_82292_; case Z -> b.f_82293_; };
    }

    public VoxelShape m_83216_(double x, double y, double z) {
        List<AABB> moved = new ArrayList<>();
        for (AABB b : boxes) moved.add(b.m_82386_(x, y, z));
        return new VoxelShape(moved);
    }

    /** Traces from..to against this shape placed at pos; null when it misses. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 delta = to.m_82546_(from);
        if (delta.m_82556_() < 1.0E-7) return null;
        Vec3 ahead = from.m_82549_(delta.m_82490_(0.001));
        for (AABB b : boxes) {
            if (b.m_82338_(pos).m_82390_(ahead)) {
                return new BlockHitResult(ahead, Direction.m_122366_(delta.f_82479_, delta.f_82480_, delta.f_82481_).m_122424_(), pos, true);
            }
        }
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB b : boxes) {
            AABB placed = b.m_82338_(pos);
            var hit = placed.m_82371_(from, to);
            if (hit.isPresent()) {
                Vec3 at = hit.get();
                double d = at.m_82557_(from);
                if (d < bestDist) {
                    bestDist = d;
                    best = new BlockHitResult(at, faceOf(placed, at), pos, false);
                }
            }
        }
        return best;
    }

    /**
     * Takes the box side nearest the hit point, with ties going to the earlier of west, east,
     * down, up, north, south. The game records the face the segment actually crossed, so at an
     * edge or corner the two can differ.
     */
    private static Direction faceOf(AABB box, Vec3 at) {
        double[] gaps = {Math.abs(at.f_82479_ - box.f_82288_), Math.abs(at.f_82479_ - box.f_82291_),
                Math.abs(at.f_82480_ - box.f_82289_), Math.abs(at.f_82480_ - box.f_82292_),
                Math.abs(at.f_82481_ - box.f_82290_), Math.abs(at.f_82481_ - box.f_82293_)};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int best = 0;
        for (int i = 1; i < 6; i++) if (gaps[i] < gaps[best]) best = i;
        return faces[best];
    }
}
