/*
 * Turns a Cone into a stream of corners: RINGS slices along the beam times SEGMENTS around it,
 * each slab giving four corners in the order near-from, near-to, far-to, far-from, which draw
 * reads as QUADS. Each corner is clamped to its own side's lit reach. Its alpha combines a soft
 * rise from the lens, a falloff power toward the beam's length, and a smooth fade where a side
 * stops early. Nothing is stored; every call rebuilds the shape from the Cone.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * How a beam is laid out in space: the corners are handed onward rather than built, so any
 * consumer gets the same shape.
 */
public final class FlashlightConeMesh {

    /** Over how much of its length, from the lens, a side rises to full light. */
    private static final double SOFT_START = 0.5;
    /** The shortest distance over which a side fades out before the water's end. */
    private static final double WATER_FADE = 1.0;
    /** What share of a side's reach it fades out over before the water's end. */
    private static final double STOP_FADE_SHARE = 0.35;

    private FlashlightConeMesh() {
    }

    /** Writes the cone's corners out as four-sided slabs: one per slice along the beam and per
     * segment around it, laid out as the side walls of the cone. Slabs lying wholly past the lit
     * reach of both their sides are skipped. */
    static void cone(FlashlightCone.Cone cone, FlashlightCone.Corner out) {
        double tanHalf = cone.tanHalf();
        Vec3 origin = cone.origin();
        Vec3 axis = cone.axis();
        double length = cone.length();
        float alpha = cone.alpha();
        // Uses the same basis and angles as FlashlightConeReach, so segment i here is the side
        // whose limit sits at inWater[i].
        Vec3[] ends = FlashlightConeReach.basis(axis);
        Vec3 across = ends[0], up = ends[1];
        double[] inWater = cone.inWater();
        for (int ring = 0; ring < FlashlightCone.RINGS; ring++) {
            // With length 9 and 10 rings, ring 3 spans 2.7 to 3.6.
            double near = length * ring / FlashlightCone.RINGS;
            double farther = length * (ring + 1) / FlashlightCone.RINGS;
            for (int segment = 0; segment < FlashlightCone.SEGMENTS; segment++) {
                // The last segment wraps to 0 so the circle closes.
                int next = (segment + 1) % FlashlightCone.SEGMENTS;
                if (near >= inWater[segment] && near >= inWater[next]) {
                    continue; // dark all the way across - nothing to lay down
                }
                double from = 2 * Math.PI * segment / FlashlightCone.SEGMENTS;
                double to = 2 * Math.PI * (segment + 1) / FlashlightCone.SEGMENTS;
                double falloff = cone.falloff();
                side(out, origin, axis, across, up, near, from, inWater[segment], length, alpha, tanHalf, falloff);
                side(out, origin, axis, across, up, near, to, inWater[next], length, alpha, tanHalf, falloff);
                side(out, origin, axis, across, up, farther, to, inWater[next], length, alpha, tanHalf, falloff);
                side(out, origin, axis, across, up, farther, from, inWater[segment], length, alpha, tanHalf, falloff);
            }
        }
    }

    /** One corner of a slab's side, held to its own side's lit reach. Where that reach is short
     * of the beam's length, the light fades out smoothly toward its end. */
    private static void side(FlashlightCone.Corner out, Vec3 origin, Vec3 axis, Vec3 across, Vec3 up,
                             double along, double turn, double inWater, double length, float alpha,
                             double tanHalf, double falloff) {
        // Corners past the side's reach collapse onto it, and the radius follows at, so a short
        // side ends in a narrower ring. With inWater 4 and length 9 the fade runs over max(1, 1.4)
        // = 1.4; a corner at 3.6 gets t ≈ 0.29 and a smoothstep of about 0.20, and a corner at 4
        // gets 0.
        double at = Math.min(along, inWater);
        float strength = strength(at, length, falloff) * alpha;
        if (inWater < length) {
            double fade = Math.max(WATER_FADE, inWater * STOP_FADE_SHARE);
            double t = Mth.m_14008_((inWater - at) / fade, 0, 1);
            strength *= t * t * (3 - 2 * t);
        }
        vertex(out, origin, axis, across, up, at, at * tanHalf, turn, strength);
    }

    /** How strong the light is that far along: rising over {@link #SOFT_START}, then dying to
     * nothing at the beam's length. */
    private static float strength(double along, double length, double falloff) {
        // At 0.25 along, start is 0.5. Halfway along a 9-block beam with falloff 2.2, the fade
        // factor is 0.5^2.2 ≈ 0.22, and it reaches 0 at the length.
        double start = Math.min(1.0, along / SOFT_START);
        double fade = 1.0 - along / length;
        return (float) (start * Math.pow(Math.max(0, fade), falloff));
    }

    private static void vertex(FlashlightCone.Corner out, Vec3 origin, Vec3 axis, Vec3 across, Vec3 up,
                               double along, double radius, double turn, float alpha) {
        // Point = origin + axis × along + radius × (cos × across + sin × up).
        double c = Math.cos(turn) * radius, s = Math.sin(turn) * radius;
        double x = origin.f_82479_ + axis.f_82479_ * along + across.f_82479_ * c + up.f_82479_ * s;
        double y = origin.f_82480_ + axis.f_82480_ * along + across.f_82480_ * c + up.f_82480_ * s;
        double z = origin.f_82481_ + axis.f_82481_ * along + across.f_82481_ * c + up.f_82481_ * s;
        out.accept((float) x, (float) y, (float) z, alpha);
    }

}
