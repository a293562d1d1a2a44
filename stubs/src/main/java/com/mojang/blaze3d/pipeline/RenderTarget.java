// Stand-in for Mojang's RenderTarget: a framebuffer's size and ids; GL work does nothing.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    public int f_83917_;
    public int f_83918_;
    public final boolean f_83919_;
    public int f_83920_ = -1;
    protected int f_83923_ = -1;
    protected int f_83924_ = -1;

    public RenderTarget(boolean useDepth) { this.f_83919_ = useDepth; }

    /**
     * Only records sizes; the game also builds GL buffers here, so ids here stay -1.
     */
    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = width; this.f_83916_ = height; this.f_83917_ = width; this.f_83918_ = height;
    }
    public void m_83930_() {}
    public void m_83947_(boolean setViewport) {}
    public void m_83970_() {}
    public void m_83954_(boolean clearError) {}
    public void m_83931_(float r, float g, float b, float a) {}
    public void m_83936_(int filterMode) {}
    public int m_83975_() { return f_83923_; }
    public int m_83980_() { return f_83924_; }
}
