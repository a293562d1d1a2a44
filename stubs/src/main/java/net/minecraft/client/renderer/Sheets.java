// Stand-in for Minecraft's Sheets: common render types for block sheets.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {
    public static RenderType m_110790_() { return RenderType.m_110458_(TextureAtlas.f_118259_); }
}
