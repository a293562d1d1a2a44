/*
 * Draws the travelling ping as a translucent spherical cap: a shell with a 60° half-angle around
 * axis, whose radius is speed times elapsed ticks, rebuilt every frame from RINGS × SEGMENTS quads
 * in the shared Tesselator buffer. draw only issues geometry; drawAlone wraps it in the blend,
 * depth-mask and culling state it needs. across and up must span the plane at right angles to
 * axis, or the shell comes out distorted.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The ping as it travels: a conical shell around one beam, drawn until it passes its reach. */
record SonarFront(Vec3 origin, Vec3 axis, Vec3 across, Vec3 up, long start, double speed, double reach) {

    /**
     * Peak alpha, reached once the fade-in ends and kept until the front passes reach.
     */
    private static final float ALPHA = 0.10f;
    private static final int RINGS = 10;
    private static final int SEGMENTS = 36;
    private static final double FADE_TICKS = 4.0;
    private static final double WIDER = 1.2;
    private static final double EDGE_FROM = 0.85;

    void draw(double now, Vec3 eye, Matrix4f worldMatrix) {
        double t = now - start;
        double front = t * speed;
        double dead = reach + speed * FADE_TICKS;
        // Alpha rises over the first FADE_TICKS and falls over the last FADE_TICKS of travel past
        // reach. With speed 2 and reach 40, dead is 48; t = 2 gives 0.1 × 0.5, and a front at 44
        // gives 0.1 × 4/8.
        if (t < 0 || front > dead) return;
        float alpha = ALPHA * (float) Math.min(1.0, Math.min(t / FADE_TICKS, (dead - front) / (speed * FADE_TICKS)));

        VertexBuffer.m_85931_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Geometry is placed relative to the eye, so worldMatrix must not translate by the camera
        // again.
        Vec3 o = origin.m_82546_(eye);
        double half = Math.toRadians(60.0);
        // Ten rings step the polar angle to 60° in 6° bands, and 36 segments cut each band into
        // 10° slices: 360 quads per frame.
        for (int i = 0; i < RINGS; i++) {
            double a0 = half * i / RINGS;
            double a1 = half * (i + 1) / RINGS;
            for (int j = 0; j < SEGMENTS; j++) {
                double b0 = 2 * Math.PI * j / SEGMENTS;
                double b1 = 2 * Math.PI * (j + 1) / SEGMENTS;
                vertex(buf, worldMatrix, o, front, a0, b0, alpha);
                vertex(buf, worldMatrix, o, front, a0, b1, alpha);
                vertex(buf, worldMatrix, o, front, a1, b1, alpha);
                vertex(buf, worldMatrix, o, front, a1, b0, alpha);
            }
        }
        // The buffer is submitted at once; nothing is cached between frames.
        BufferUploader.m_231202_(buf.m_231175_());
    }

    /** Draws the front with its own blend, depth-write and cull state, restoring them afterwards. */
    void drawAlone(double now, Vec3 eye, Matrix4f worldMatrix) {
        // Depth writes are off so the shell hides nothing behind it, and culling is off so it
        // shows from inside too.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        try { draw(now, eye, worldMatrix); }
        finally {
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }
    }

    private void vertex(BufferBuilder buf, Matrix4f m, Vec3 o, double radius, double angle, double around, float alpha) {
        double half = Math.toRadians(60.0);
        // Full strength near the axis, smoothly fading out toward the rim.
        double e0 = Math.toRadians(42.5);
        // Smoothstep from 42.5° to the rim: at 51.25°, u is 0.5 and stays 0.5 after smoothing,
        // halving the alpha.
        double u = Mth.m_14008_((angle - e0) / (half - e0), 0, 1);
        u = u * u * (3 - 2 * u);
        alpha *= (float) (1 - u);
        // The polar angle is measured from axis, around turns in the across and up plane, and each
        // point is o plus radius times that direction.
        double along = Math.cos(angle), side = Math.sin(angle);
        double sx = Math.cos(around) * side, sy = Math.sin(around) * side;
        double x = o.f_82479_ + radius * (axis.f_82479_ * along + across.f_82479_ * sx + up.f_82479_ * sy);
        double y = o.f_82480_ + radius * (axis.f_82480_ * along + across.f_82480_ * sx + up.f_82480_ * sy);
        double z = o.f_82481_ + radius * (axis.f_82481_ * along + across.f_82481_ * sx + up.f_82481_ * sy);
        buf.m_252986_(m, (float) x, (float) y, (float) z).m_85950_(1f, 0.12f, 0.08f, alpha).m_5752_();
    }
}
