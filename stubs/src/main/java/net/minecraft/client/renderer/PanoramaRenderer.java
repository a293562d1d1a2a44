// Stand-in for Minecraft's PanoramaRenderer: spins a cube map behind the title screen; drawing does nothing.
package net.minecraft.client.renderer;

public class PanoramaRenderer {
    private final CubeMap cubeMap;

    public PanoramaRenderer(CubeMap cubeMap) { this.cubeMap = cubeMap; }

    public void m_110003_(float partialTick, float alpha) {}
}
