// Stand-in for Mojang's TextureUtil: GL texture allocation, which does nothing here.
package com.mojang.blaze3d.platform;

public class TextureUtil {
    private static int next = 1;

    public static synchronized int m_85280_() { return next++; }

    public static void prepareImage(int id, int width, int height) {}
    public static void prepareImage(int id, int maxLevel, int width, int height) {}
    public static void prepareImage(NativeImage.Format format, int id, int maxLevel, int width, int height) {}
    public static void releaseTextureId(int id) {}
}
