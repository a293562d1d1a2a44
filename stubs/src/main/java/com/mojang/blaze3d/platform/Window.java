// Stand-in for Mojang's Window: the game window's size and GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;
    private double guiScale = 2.0;

    public Window(int width, int height) { this.width = width; this.height = height; }

    /**
     * Returns 0 where the game returns the native window handle.
     */
    public long m_85439_() { return 0L; }
    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public double m_85449_() { return guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
