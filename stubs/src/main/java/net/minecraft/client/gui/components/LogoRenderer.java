// Stand-in for Minecraft's LogoRenderer: draws the title logo, which does nothing here.
package net.minecraft.client.gui.components;

public class LogoRenderer {
    public LogoRenderer(boolean keepLogoThroughFade) {}
}
