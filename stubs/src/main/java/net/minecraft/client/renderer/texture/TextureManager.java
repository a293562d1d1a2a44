// Stand-in for Minecraft's TextureManager: textures registered by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void m_118495_(ResourceLocation location, AbstractTexture texture) { textures.put(location, texture); }
    /**
     * Unregistered locations give null; Minecraft instead creates, loads and registers a texture
     * for them.
     */
    public AbstractTexture m_118506_(ResourceLocation location) { return textures.get(location); }
    public void m_118513_(ResourceLocation location) {
        AbstractTexture texture = textures.remove(location);
        if (texture != null) texture.close();
    }
}
