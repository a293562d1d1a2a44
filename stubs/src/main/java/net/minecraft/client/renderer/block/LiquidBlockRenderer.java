// Stand-in for Minecraft's LiquidBlockRenderer: tessellates fluids, which does nothing here.
package net.minecraft.client.renderer.block;

public class LiquidBlockRenderer {
}
