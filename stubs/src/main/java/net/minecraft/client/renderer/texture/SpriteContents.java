// Stand-in for Minecraft's SpriteContents: a sprite's name and pixel size.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    private final int width;
    private final int height;

    private final int frames;

    public SpriteContents(ResourceLocation name, int width, int height) { this(name, width, height, 1); }

    public SpriteContents(ResourceLocation name, int width, int height, int frames) {
        this.frames = frames;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public ResourceLocation m_246162_() { return name; }
    public int m_246492_() { return width; }
    public int m_245330_() { return height; }
    public java.util.stream.IntStream m_245638_() { return java.util.stream.IntStream.range(0, frames); }
}
