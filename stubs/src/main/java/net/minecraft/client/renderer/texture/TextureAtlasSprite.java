// Stand-in for Minecraft's TextureAtlasSprite: a named rectangle of an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    /**
     * Takes u and v directly; Minecraft computes them from atlas position.
     */
    public TextureAtlasSprite(ResourceLocation atlas, SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.atlas = atlas; this.contents = contents; this.u0 = u0; this.u1 = u1; this.v0 = v0; this.v1 = v1;
    }

    public SpriteContents m_245424_() { return contents; }
    public float m_118409_() { return u0; }
    public float m_118410_() { return u1; }
    public float m_118411_() { return v0; }
    public float m_118412_() { return v1; }
}
