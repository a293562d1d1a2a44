// Stand-in for Minecraft's TextureSheetParticle: a quad particle showing one sprite.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
    }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public void pickSprite(SpriteSet sprites) { setSprite(sprites.m_213979_(level.f_46441_)); }

    /**
     * No sprite gives 0 to 1 here; Minecraft reads the sprite without a null check, so it throws.
     */
    @Override protected float getU0() { return sprite == null ? 0.0F : sprite.m_118409_(); }
    @Override protected float getU1() { return sprite == null ? 1.0F : sprite.m_118410_(); }
    @Override protected float getV0() { return sprite == null ? 0.0F : sprite.m_118411_(); }
    @Override protected float getV1() { return sprite == null ? 1.0F : sprite.m_118412_(); }
}
