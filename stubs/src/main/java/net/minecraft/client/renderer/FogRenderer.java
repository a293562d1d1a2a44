// Stand-in for Minecraft's FogRenderer: sets up fog, which does nothing here.
package net.minecraft.client.renderer;

public class FogRenderer {
    public static void m_109017_() {}

    public enum FogMode { FOG_SKY, FOG_TERRAIN }
}
