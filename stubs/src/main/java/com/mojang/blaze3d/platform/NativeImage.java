// Stand-in for Mojang's NativeImage: an RGBA pixel grid kept in an int array (ABGR per int).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    public enum Format { RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE }

    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean calloc) { this(Format.RGBA, width, height, calloc); }

    public NativeImage(Format format, int width, int height, boolean calloc) {
        this.format = format;
        this.width = width;
        this.height = height;
        // Every format is stored as one int per pixel and calloc is ignored, unlike the game,
        // which allocates native memory sized by the format's channel count.
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream in) throws IOException { return m_85048_(Format.RGBA, in); }

    public static NativeImage m_85048_(Format format, InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("not an image");
        // A null format becomes RGBA here, where the game takes the format from the file's channel
        // count.
        NativeImage image = new NativeImage(format == null ? Format.RGBA : format, read.getWidth(), read.getHeight(), false);
        for (int y = 0; y < read.getHeight(); y++) {
            for (int x = 0; x < read.getWidth(); x++) {
                int argb = read.getRGB(x, y);
                image.m_84988_(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF);
            }
        }
        return image;
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }

    public int m_84985_(int x, int y) { check(x, y); return pixels[y * width + x]; }

    public void m_84988_(int x, int y, int abgr) { check(x, y); pixels[y * width + x] = abgr; }

    public void m_84997_(int x, int y, int w, int h, int abgr) {
        for (int yy = y; yy < y + h; yy++) for (int xx = x; xx < x + w; xx++) m_84988_(xx, yy, abgr);
    }

    /**
     * Uploads nothing to the GPU here; only autoClose takes effect.
     */
    public void m_85013_(int level, int x, int y, int skipX, int skipY, int w, int h,
                         boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        if (autoClose) close();
    }

    public void m_85040_(int level, int x, int y, boolean autoClose) {
        if (autoClose) close();
    }

    public void m_85066_(Path path) throws IOException { m_85056_(path.toFile()); }

    public void m_85056_(File file) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = m_84985_(x, y);
                out.setRGB(x, y, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF);
            }
        }
        ImageIO.write(out, "png", file);
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
    }

    @Override
    public void close() { pixels = null; }
}
