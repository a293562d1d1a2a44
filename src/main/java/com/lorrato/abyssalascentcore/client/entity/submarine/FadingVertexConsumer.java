/*
 * Wraps another VertexConsumer and forwards every call unchanged except the two that take four
 * colour channels, whose values it multiplies by fade and rounds first. Calls that return a
 * consumer return this wrapper rather than the wrapped one, so chained calls keep going through
 * the fade; with fade 0.5 a channel of 255 becomes 128, as 127.5 rounds up.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Fades whatever is drawn into it by scaling each vertex's colour and alpha.
 * 1 is unchanged; 0 is nothing.
 */
public final class FadingVertexConsumer implements VertexConsumer {
    private final VertexConsumer out;
    private final float fade;

    public FadingVertexConsumer(VertexConsumer out, float fade) {
        this.out = out;
        this.fade = fade;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.out.m_5483_(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        // Nothing clamps the products, so a fade above 1 can push a channel past 255 and a
        // negative fade gives negative channels.
        this.out.m_6122_(Math.round(r * this.fade), Math.round(g * this.fade),
                Math.round(b * this.fade), Math.round(a * this.fade));
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.out.m_7421_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        this.out.m_7122_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        this.out.m_7120_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        this.out.m_5601_(x, y, z);
        return this;
    }

    @Override
    public void m_5752_() {
        this.out.m_5752_();
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        // The second four-channel colour call is faded the same way as the one above, so either
        // path into the wrapped consumer gets the same scaled colour.
        this.out.m_7404_(Math.round(r * this.fade), Math.round(g * this.fade),
                Math.round(b * this.fade), Math.round(a * this.fade));
    }

    @Override
    public void m_141991_() {
        this.out.m_141991_();
    }
}
