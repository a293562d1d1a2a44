// Stand-in for Mojang's PoseStack: a stack of pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }

    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }

    public void m_252880_(float x, float y, float z) { m_85850_().pose.translate(x, y, z); }

    public void m_85841_(float x, float y, float z) {
        Pose p = m_85850_();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) p.normal.scale(-1.0F);
        } else {
            // Scales normals by the plain reciprocals; the game also multiplies them by the
            // inverse cube root of their product.
            p.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public void m_252781_(Quaternionf rotation) {
        Pose p = m_85850_();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public void m_85836_() {
        Pose p = m_85850_();
        poses.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void m_85849_() { poses.removeLast(); }

    public Pose m_85850_() { return poses.getLast(); }

    public void m_166856_() {
        Pose p = m_85850_();
        p.pose.identity();
        p.normal.identity();
    }

    public void m_252931_(Matrix4f matrix) { m_85850_().pose.mul(matrix); }
}
