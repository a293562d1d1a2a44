/*
 * Shared GL objects live in static fields and are built lazily, so every call must come from the
 * thread that owns the GL context. copy guards with the broken flag. copyUnsafe reads both
 * textures' internal formats and logs only when that pair changes; when the formats differ it
 * builds the program once through setUp and shader. draw then saves GL state, renders one
 * fullscreen triangle that writes sampled depth into the portal framebuffer, and restores the
 * state.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import com.mojang.blaze3d.pipeline.RenderTarget;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies the main buffer's depth into the portal buffer when the two depth formats differ.
 * <p>
 * When the formats match, Immersive Portals' own copy is used. When they differ, the copy is
 * done as a fullscreen shader pass. Any failure switches this off for good, leaving Immersive
 * Portals' own copy in place.
 */
public final class PortalDepthCopy {

    private static final Logger LOG = LoggerFactory.getLogger("AA Portal Depth Fix");

    /**
     * OpenGL enum values for the raw LWJGL calls below; each name matches its GL constant.
     */
    private static final int TEXTURE_2D = 0x0DE1;
    private static final int TEXTURE_BINDING_2D = 0x8069;
    private static final int TEXTURE_INTERNAL_FORMAT = 0x1003;
    private static final int ACTIVE_TEXTURE = 0x84E0;
    private static final int TEXTURE0 = 0x84C0;
    private static final int CURRENT_PROGRAM = 0x8B8D;
    private static final int VERTEX_ARRAY_BINDING = 0x85B5;
    private static final int DRAW_FRAMEBUFFER = 0x8CA9;
    private static final int DRAW_FRAMEBUFFER_BINDING = 0x8CA6;
    private static final int VIEWPORT = 0x0BA2;
    private static final int DEPTH_TEST = 0x0B71;
    private static final int DEPTH_FUNC = 0x0B74;
    private static final int DEPTH_WRITEMASK = 0x0B72;
    private static final int COLOR_WRITEMASK = 0x0C23;
    private static final int BLEND = 0x0BE2;
    private static final int STENCIL_TEST = 0x0B90;
    private static final int CULL_FACE = 0x0B44;
    private static final int SCISSOR_TEST = 0x0C11;
    private static final int POLYGON_OFFSET_FILL = 0x8037;
    private static final int ALWAYS = 0x0207;
    private static final int TEXTURE_COMPARE_MODE = 0x884C;
    private static final int DEPTH_STENCIL_TEXTURE_MODE = 0x90EA;
    private static final int DEPTH_COMPONENT = 0x1902;
    private static final int TRIANGLES = 0x0004;
    private static final int VERTEX_SHADER = 0x8B31;
    private static final int FRAGMENT_SHADER = 0x8B30;
    private static final int COMPILE_STATUS = 0x8B81;
    private static final int LINK_STATUS = 0x8B82;

    /**
     * -1 until setUp links the program; it is never reset afterwards.
     */
    private static int program = -1;
    /**
     * An empty vertex array. A core-profile context needs one bound to draw, even when no
     * attributes are used.
     */
    private static int vao;
    private static int uSrc;
    private static int uScale;
    /**
     * Once set, it is never cleared, so the shader path stays off for the rest of the run.
     */
    private static boolean broken;
    /**
     * Starts at Long.MIN_VALUE so that the first format pair is logged.
     */
    private static long lastPair = Long.MIN_VALUE;

    private PortalDepthCopy() {
    }

    /**
     * Copies main's depth into the portal's.
     *
     * @return {@code true} if the copy was made, so the caller must not run IP's own.
     */
    public static boolean copy(RenderTarget main, RenderTarget portal) {
        if (broken) {
            return false;
        }
        try {
            return copyUnsafe(main, portal);
        } catch (Throwable error) {
            broken = true;
            LOG.error("Portal depth fix failed and has switched itself off; Immersive Portals' own copy is used from now on", error);
            return false;
        }
    }

    private static boolean copyUnsafe(RenderTarget main, RenderTarget portal) {
        int mainDepth = main.m_83980_();
        int portalDepth = portal.m_83980_();
        // Without a depth texture on either side there is nothing to copy, and the caller does its
        // own copy.
        if (mainDepth <= 0 || portalDepth <= 0) {
            return false;
        }

        int mainFormat = format(mainDepth);
        int portalFormat = format(portalDepth);
        // Main's format goes in the high 32 bits and portal's in the low 32. The mask stops sign
        // extension from overwriting the high half; for example, 0x81A6 and 0x8CAC give
        // 0x000081A600008CAC.
        long pair = ((long) mainFormat << 32) | (portalFormat & 0xFFFFFFFFL);
        boolean differ = mainFormat != portalFormat;

        if (pair != lastPair) {
            lastPair = pair;
            LOG.info("Portal depth copy: main {} ({}x{}) -> portal buffer {} ({}x{}){}",
                    name(mainFormat), main.f_83915_, main.f_83916_,
                    name(portalFormat), portal.f_83915_, portal.f_83916_,
                    differ ? " - formats differ, using shader copy" : " - formats match, using Immersive Portals' copy");
        }

        if (!differ || broken) {
            return false;
        }
        // On failure setUp sets broken, so later calls return at the first check without trying
        // again.
        if (program < 0 && !setUp()) {
            return false;
        }

        // Passes main's size so that draw can scale portal pixels back to main's texels.
        draw(mainDepth, main.f_83915_, main.f_83916_, portal);
        return true;
    }

    /**
     * Binds the texture only long enough to read the internal format of level 0, then restores the
     * previous binding so the caller's state is unchanged.
     */
    private static int format(int texture) {
        int previous = GL11.glGetInteger(TEXTURE_BINDING_2D);
        GL11.glBindTexture(TEXTURE_2D, texture);
        int format = GL11.glGetTexLevelParameteri(TEXTURE_2D, 0, TEXTURE_INTERNAL_FORMAT);
        GL11.glBindTexture(TEXTURE_2D, previous);
        return format;
    }

    /**
     * Turns known depth formats into names for the log; anything else is shown in hex.
     */
    private static String name(int format) {
        return switch (format) {
            case 0x81A5 -> "DEPTH_COMPONENT16";
            case 0x81A6 -> "DEPTH_COMPONENT24";
            case 0x81A7 -> "DEPTH_COMPONENT32";
            case 0x8CAC -> "DEPTH_COMPONENT32F";
            case 0x88F0 -> "DEPTH24_STENCIL8";
            case 0x8CAD -> "DEPTH32F_STENCIL8";
            case 0x1902 -> "DEPTH_COMPONENT";
            case 0x84F9 -> "DEPTH_STENCIL";
            default -> "0x" + Integer.toHexString(format);
        };
    }

    private static boolean setUp() {
        // Needs no vertex data. gl_VertexID 0, 1 and 2 give p = (0,0), (2,0) and (0,2), which map
        // to clip positions (-1,-1), (3,-1) and (-1,3): one triangle that covers the whole screen.
        String vertex = "#version 150\n"
                + "void main() {\n"
                + "  vec2 p = vec2(float((gl_VertexID << 1) & 2), float(gl_VertexID & 2));\n"
                + "  gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);\n"
                + "}\n";
        // Scales each target pixel to a source texel and fetches it exactly with texelFetch,
        // without filtering. The red channel of a depth texture holds the depth value, and it is
        // written to gl_FragDepth.
        String fragment = "#version 150\n"
                + "uniform sampler2D src;\n"
                + "uniform vec2 scale;\n"
                + "void main() {\n"
                + "  gl_FragDepth = texelFetch(src, ivec2(gl_FragCoord.xy * scale), 0).r;\n"
                + "}\n";

        int vertexShader = shader(VERTEX_SHADER, vertex);
        int fragmentShader = shader(FRAGMENT_SHADER, fragment);
        if (vertexShader == 0 || fragmentShader == 0) {
            broken = true;
            return false;
        }

        int linked = GL20.glCreateProgram();
        GL20.glAttachShader(linked, vertexShader);
        GL20.glAttachShader(linked, fragmentShader);
        GL20.glLinkProgram(linked);
        // Deleting attached shaders only flags them for deletion; the linked program keeps
        // working.
        GL20.glDeleteShader(vertexShader);
        GL20.glDeleteShader(fragmentShader);

        if (GL20.glGetProgrami(linked, LINK_STATUS) == 0) {
            LOG.error("Portal depth copy shader failed to link, leaving Immersive Portals' copy in place: {}",
                    GL20.glGetProgramInfoLog(linked));
            broken = true;
            return false;
        }

        // program is assigned only after a successful link, so program >= 0 means ready.
        program = linked;
        uSrc = GL20.glGetUniformLocation(linked, "src");
        uScale = GL20.glGetUniformLocation(linked, "scale");
        vao = GL30.glGenVertexArrays();
        return true;
    }

    private static int shader(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, COMPILE_STATUS) == 0) {
            LOG.error("Portal depth copy shader failed to compile, leaving Immersive Portals' copy in place: {}",
                    GL20.glGetShaderInfoLog(shader));
            GL20.glDeleteShader(shader);
            // Returning 0 tells setUp that compilation failed; the error is already logged.
            return 0;
        }
        return shader;
    }

    private static void draw(int source, int sourceWidth, int sourceHeight, RenderTarget target) {
        // Records every piece of state changed below so that the finally block can put it back.
        int oldProgram = GL11.glGetInteger(CURRENT_PROGRAM);
        int oldVao = GL11.glGetInteger(VERTEX_ARRAY_BINDING);
        int oldFramebuffer = GL11.glGetInteger(DRAW_FRAMEBUFFER_BINDING);
        int[] oldViewport = new int[4];
        GL11.glGetIntegerv(VIEWPORT, oldViewport);
        int[] oldColorMask = new int[4];
        GL11.glGetIntegerv(COLOR_WRITEMASK, oldColorMask);
        boolean oldDepthTest = GL11.glIsEnabled(DEPTH_TEST);
        boolean oldBlend = GL11.glIsEnabled(BLEND);
        boolean oldStencil = GL11.glIsEnabled(STENCIL_TEST);
        boolean oldCull = GL11.glIsEnabled(CULL_FACE);
        boolean oldScissor = GL11.glIsEnabled(SCISSOR_TEST);
        boolean oldOffset = GL11.glIsEnabled(POLYGON_OFFSET_FILL);
        int oldDepthFunc = GL11.glGetInteger(DEPTH_FUNC);
        boolean oldDepthMask = GL11.glGetBoolean(DEPTH_WRITEMASK);

        int oldActive = GL11.glGetInteger(ACTIVE_TEXTURE);
        // TEXTURE_BINDING_2D is per texture unit, so unit 0 is selected before the old binding is
        // read; the source is bound there to match the sampler uniform set to 0.
        GL13.glActiveTexture(TEXTURE0);
        int oldTexture = GL11.glGetInteger(TEXTURE_BINDING_2D);
        GL11.glBindTexture(TEXTURE_2D, source);
        // Compare mode and stencil texture mode belong to the texture object, so they are saved to
        // avoid leaving main's depth texture changed.
        int oldCompare = GL11.glGetTexParameteri(TEXTURE_2D, TEXTURE_COMPARE_MODE);
        int oldStencilMode = GL11.glGetTexParameteri(TEXTURE_2D, DEPTH_STENCIL_TEXTURE_MODE);

        try {
            // Compare mode 0 makes the fetch return raw depth instead of a comparison result, and
            // DEPTH_COMPONENT makes packed depth-stencil textures sample their depth.
            GL11.glTexParameteri(TEXTURE_2D, TEXTURE_COMPARE_MODE, 0);
            GL11.glTexParameteri(TEXTURE_2D, DEPTH_STENCIL_TEXTURE_MODE, DEPTH_COMPONENT);

            GL30.glBindFramebuffer(DRAW_FRAMEBUFFER, target.f_83920_);
            GL11.glViewport(0, 0, target.f_83915_, target.f_83916_);
            // Colour writes are off so that only the portal's depth changes.
            GL11.glColorMask(false, false, false, false);

            // Depth writes happen only while the depth test is on; ALWAYS lets every fragment
            // overwrite whatever depth is already there.
            GL11.glEnable(DEPTH_TEST);
            GL11.glDepthFunc(ALWAYS);
            GL11.glDepthMask(true);
            // Turns off the states that could discard or alter fragments of the fullscreen
            // triangle.
            GL11.glDisable(BLEND);
            GL11.glDisable(STENCIL_TEST);
            GL11.glDisable(CULL_FACE);
            GL11.glDisable(SCISSOR_TEST);
            GL11.glDisable(POLYGON_OFFSET_FILL);

            GL20.glUseProgram(program);
            GL20.glUniform1i(uSrc, 0);
            // With main at 1920x1080 and the portal at 960x540 the scale is (2,2), so portal pixel
            // (100.5, 50.5) fetches texel (201, 101). Math.max guards against a zero-size target.
            GL20.glUniform2f(uScale,
                    (float) sourceWidth / Math.max(1, target.f_83915_),
                    (float) sourceHeight / Math.max(1, target.f_83916_));

            GL30.glBindVertexArray(vao);
            // Three vertices with no attributes draw the fullscreen triangle built in the vertex
            // shader.
            GL11.glDrawArrays(TRIANGLES, 0, 3);
        } finally {
            // Runs even when a GL call throws, so the state goes back before copy catches the
            // error.
            GL30.glBindVertexArray(oldVao);
            GL20.glUseProgram(oldProgram);
            GL11.glTexParameteri(TEXTURE_2D, TEXTURE_COMPARE_MODE, oldCompare);
            GL11.glTexParameteri(TEXTURE_2D, DEPTH_STENCIL_TEXTURE_MODE, oldStencilMode);
            GL11.glBindTexture(TEXTURE_2D, oldTexture);
            GL13.glActiveTexture(oldActive);
            GL30.glBindFramebuffer(DRAW_FRAMEBUFFER, oldFramebuffer);
            GL11.glViewport(oldViewport[0], oldViewport[1], oldViewport[2], oldViewport[3]);
            // The mask was read as ints, so any non-zero value means the channel was writable.
            GL11.glColorMask(oldColorMask[0] != 0, oldColorMask[1] != 0, oldColorMask[2] != 0, oldColorMask[3] != 0);
            GL11.glDepthFunc(oldDepthFunc);
            GL11.glDepthMask(oldDepthMask);
            set(DEPTH_TEST, oldDepthTest);
            set(BLEND, oldBlend);
            set(STENCIL_TEST, oldStencil);
            set(CULL_FACE, oldCull);
            set(SCISSOR_TEST, oldScissor);
            set(POLYGON_OFFSET_FILL, oldOffset);
        }
    }

    private static void set(int capability, boolean enabled) {
        if (enabled) {
            GL11.glEnable(capability);
        } else {
            GL11.glDisable(capability);
        }
    }
}
