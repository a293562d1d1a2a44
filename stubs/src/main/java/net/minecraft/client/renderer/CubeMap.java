// Stand-in for Minecraft's CubeMap: the six panorama images under one base location.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class CubeMap {
    private final ResourceLocation base;

    public CubeMap(ResourceLocation base) { this.base = base; }

    public ResourceLocation base() { return base; }
}
