/*
 * Computes the fade factors the far-glow drawing applies from configuration: progress() times the
 * handoff ease, while factor() and body() scale the glow and silhouette by distance. Both are
 * built from left(), a quadratic falloff between the near and far edges, and gone(), a smoothstep
 * to zero between the far edge and the end.
 */
package com.lorrato.abyssalascentcore.client.entity.hullbreaker;

import com.lorrato.abyssalascentcore.client.config.HullbreakerGlowConfig;

import net.minecraft.util.Mth;

/**
 * How a hullbreaker's far glow fades: the handoff's easing, and the dimming
 * with distance.
 */
public final class HullbreakerGlowDim {

    private HullbreakerGlowDim() {
    }

    /**
     * How far along a stand-in's takeover is, from its first drawn age. A
     * disabled ease is the cut: the takeover is complete from the first frame.
     */
    public static float progress(float age, float startedAt) {
        int ease = HullbreakerGlowConfig.easeTicks();
        // With 10 ease ticks and an age 4 past the start, progress is 0.4; ages before the start
        // clamp to 0.
        return ease <= 0 ? 1f : Mth.m_14036_((age - startedAt) / ease, 0f, 1f);
    }

    /**
     * How much of the glow is left at a distance: full up close, falling to
     * the floor at the far edge of the dimming, then fading out to nothing by
     * its end. One everywhere when dimming is off.
     */
    public static float factor(double distance) {
        if (!HullbreakerGlowConfig.dim()) {
            return 1f;
        }
        double floor = HullbreakerGlowConfig.dimFloor();
        // With floor 0.2 and left 0.25, before the end fade, the factor is 0.2 + 0.8 * 0.25 = 0.4.
        return (float) ((floor + (1d - floor) * left(distance)) * gone(distance));
    }

    /**
     * How strongly the silhouette is drawn at a distance: the glow's falloff
     * scaled by the silhouette's strength, and faded out past the far edge.
     */
    public static float body(double distance) {
        if (!HullbreakerGlowConfig.silhouette()) {
            return 0f;
        }
        // With dimming off, the silhouette keeps its full configured strength at every distance,
        // because gone() also returns 1.
        double visible = HullbreakerGlowConfig.dim() ? left(distance) : 1d;
        return (float) (visible * HullbreakerGlowConfig.silhouetteStrength() * gone(distance));
    }

    /** 1 at the near edge of the dimming, falling quadratically to 0 at its far edge. */
    private static double left(double distance) {
        double near = HullbreakerGlowConfig.dimNear();
        // The far edge is kept at least one block past the near one, so the divisor below is never
        // zero.
        double far = Math.max(near + 1d, HullbreakerGlowConfig.dimFar());
        double left = 1d - Mth.m_14008_((distance - near) / (far - near), 0d, 1d);
        // Halfway between the edges the value is 0.5 squared, 0.25.
        return left * left;
    }

    /**
     * The fade past the dimming's far edge, smooth to zero at the dimming's
     * end.
     */
    private static double gone(double distance) {
        if (!HullbreakerGlowConfig.dim()) {
            return 1d;
        }
        double far = HullbreakerGlowConfig.dimFar();
        // The same guard keeps the end at least one block past the far edge.
        double end = Math.max(far + 1d, HullbreakerGlowConfig.dimEnd());
        double vanishing = Mth.m_14008_((distance - far) / (end - far), 0d, 1d);
        // Smoothstep, 1 - (3v² - 2v³): halfway to the end it gives 0.5, with zero slope at both
        // ends.
        return 1d - vanishing * vanishing * (3d - 2d * vanishing);
    }
}
