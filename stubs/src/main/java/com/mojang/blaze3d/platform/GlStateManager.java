// Stand-in for Mojang's GlStateManager: raw GL state calls, which do nothing here.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    private static int nextId = 1;
    private static int activeTexture = 0x84C0;

    public enum SourceFactor { CONSTANT_ALPHA, CONSTANT_COLOR, DST_ALPHA, DST_COLOR, ONE, ONE_MINUS_CONSTANT_ALPHA,
        ONE_MINUS_CONSTANT_COLOR, ONE_MINUS_DST_ALPHA, ONE_MINUS_DST_COLOR, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR,
        SRC_ALPHA, SRC_ALPHA_SATURATE, SRC_COLOR, ZERO }

    public enum DestFactor { CONSTANT_ALPHA, CONSTANT_COLOR, DST_ALPHA, DST_COLOR, ONE, ONE_MINUS_CONSTANT_ALPHA,
        ONE_MINUS_CONSTANT_COLOR, ONE_MINUS_DST_ALPHA, ONE_MINUS_DST_COLOR, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR,
        SRC_ALPHA, SRC_COLOR, ZERO }

    public static void _texParameter(int target, int name, int value) {}
    public static void _texParameter(int target, int name, float value) {}
    public static void _pixelStore(int name, int value) {}
    /**
     * Ids come from one counter shared with glGenFramebuffers, not from GL as in the game.
     */
    public static synchronized int _genTexture() { return nextId++; }
    public static void _deleteTexture(int id) {}
    public static void _bindTexture(int id) {}
    public static int _getActiveTexture() { return activeTexture; }
    public static void _activeTexture(int texture) { activeTexture = texture; }
    public static synchronized int glGenFramebuffers() { return nextId++; }
    /**
     * One fixed status for any target, with no GL check.
     */
    public static int glCheckFramebufferStatus(int target) { return 0x8CD5; }
    public static void _glFramebufferTexture2D(int target, int attachment, int texTarget, int texture, int level) {}
    public static void _glBindFramebuffer(int target, int framebuffer) {}
}
