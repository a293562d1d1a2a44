// Stand-in for Minecraft's AbstractTexture: a GL texture id; GL work does nothing.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    protected int f_117950_ = -1;
    protected boolean f_117951_;
    protected boolean f_117952_;

    public int m_117963_() {
        if (f_117950_ == -1) f_117950_ = TextureUtil.m_85280_();
        return f_117950_;
    }

    public abstract void m_6704_(ResourceManager manager) throws java.io.IOException;

    public void m_117966_() {}

    /** Sets blur and mipmap filtering; the stand-in only remembers them. */
    public void m_117960_(boolean blur, boolean mipmap) {
        f_117951_ = blur;
        f_117952_ = mipmap;
    }

    @Override
    public void close() {}
}
