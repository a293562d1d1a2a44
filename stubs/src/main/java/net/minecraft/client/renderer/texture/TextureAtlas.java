// Stand-in for Minecraft's TextureAtlas: sprites by name on one atlas texture.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    public static final ResourceLocation f_118260_ = new ResourceLocation("textures/atlas/particles.png");
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) { this.location = location; }

    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        // Unknown names get a new 16x16 whole-atlas sprite; Minecraft returns its missing sprite
        // instead.
        return sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(location, new SpriteContents(n, 16, 16), 0.0F, 1.0F, 0.0F, 1.0F));
    }

    @Override
    public void m_6704_(ResourceManager manager) {}
}
