/*
 * Builds a LensDepth from a square grid of rays over the cone, each walked by the given
 * FloodlightWalker no further than borders. The grid size depends on the thread and the fancy
 * setting. For a beam beyond a portal, outOfPortal first moves each ray to where it leaves the
 * portal's far plane, and its stored distance still counts from origin.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The beam's depth map: how far each ray of a square grid over the cone reaches.
 */
final class FloodlightLensDepth {
    private FloodlightLensDepth() {}

    /**
     * Walks a size × size grid of rays over the cone: 128 per side off the render
     * thread with fancy floodlights, 48 otherwise. A beam beyond a portal starts
     * its rays where they leave the portal's plane.
     */
    static LensDepth lensDepth(
            Vec3 origin, Vec3 axis, Vec3 across, Vec3 up, double tan, double borders,
            FloodlightWalker walker, @Nullable FloodlightModel.Through past) {
        int size = !RenderSystem.isOnRenderThread() && FloodlightModel.fancy() ? 128 : 48;
        float[] distances = new float[size * size];
        for (int j = 0; j < size; j++) {
            // Cell centres map onto -1..1: with size 48, j = 0 gives v ≈ -0.979; the grid is
            // square, so its corners fall outside the cone's circle.
            double v = (j + 0.5) / size * 2 - 1;
            for (int i = 0; i < size; i++) {
                double u = (i + 0.5) / size * 2 - 1;
                Vec3 dir = axis.m_82549_(across.m_82490_(u * tan)).m_82549_(up.m_82490_(v * tan)).m_82541_();
                // Rays that never leave the portal, or leave it past the distance, keep 0.
                double start = past == null ? 0 : outOfPortal(origin, dir, past);
                // distances start at 0, so skipped cells stay 0.
                if (start < 0 || start >= borders) {
                    continue;
                }
                // A ray that starts past origin is nudged 0.001 beyond the plane so the walk does
                // not begin on it, and the walk gets only what is left of borders.
                Vec3 from = start == 0 ? origin : origin.m_82549_(dir.m_82490_(start + 1e-3));
                distances[i + j * size] = (float) (start + walker.reach(from, dir, borders - start));
            }
        }
        return new LensDepth(distances, size, tan);
    }

    /**
     * The distance along the ray to the portal's far-side plane, or -1 for a ray
     * not heading out through it.
     */
    private static double outOfPortal(Vec3 origin, Vec3 dir, FloodlightModel.Through through) {
        double towards = dir.m_82526_(through.farNormal());
        // Rays heading along the far normal by less than 1e-4 give -1. Otherwise the origin's
        // offset to the plane along the normal is divided by the ray's share of it, and a negative
        // result, from an origin already past the plane, is floored to 0.
        return towards < 1.0e-4
                ? -1
                : Math.max(0, through.farPlace().m_82546_(origin).m_82526_(through.farNormal()) / towards);
    }
}
