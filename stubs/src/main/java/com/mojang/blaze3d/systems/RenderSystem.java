// Stand-in for Mojang's RenderSystem: GL state is kept in fields; nothing is drawn.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class RenderSystem {
    private static Thread renderThread = Thread.currentThread();
    private static Supplier<ShaderInstance> shader = () -> null;
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final Object[] shaderTextures = new Object[12];
    private static float fogStart;
    private static float fogEnd = 1.0F;
    private static FogShape fogShape = FogShape.SPHERE;
    private static final float[] fogColor = {0.0F, 0.0F, 0.0F, 1.0F};
    private static Matrix4f projection = new Matrix4f();
    private static Matrix4f savedProjection = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.f_276450_;
    private static VertexSorting savedSorting = VertexSorting.f_276450_;
    private static final PoseStack modelViewStack = new PoseStack();
    private static Matrix4f modelView = new Matrix4f();
    private static boolean fancy;

    public static void initRenderThread() { renderThread = Thread.currentThread(); }
    public static boolean isOnRenderThread() { return Thread.currentThread() == renderThread; }
    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
    }
    /**
     * Allows only the render thread, with none of the game's allowance during start-up.
     */
    public static void assertOnRenderThreadOrInit() { assertOnRenderThread(); }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }
    public static ShaderInstance getShader() { return shader.get(); }

    /**
     * Writes at once on any thread, where the game queues a call made off the render thread.
     */
    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }
    public static float[] getShaderColor() { return shaderColor; }

    /**
     * Stores the location object itself, and an out-of-range unit throws here; the game looks up
     * the texture to store its id and ignores units outside the array.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTextures[unit] = texture; }
    public static void setShaderTexture(int unit, int texture) { shaderTextures[unit] = texture; }
    public static void bindTexture(int texture) {}

    /**
     * These GL state calls do nothing here, while the game changes OpenGL state.
     */
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean flag) {}
    public static void depthFunc(int func) {}
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {}
    public static void disableScissor() {}
    public static void viewport(int x, int y, int width, int height) {}

    public static void setShaderFogStart(float start) { fogStart = start; }
    public static float getShaderFogStart() { return fogStart; }
    public static void setShaderFogEnd(float end) { fogEnd = end; }
    public static float getShaderFogEnd() { return fogEnd; }
    public static void setShaderFogShape(FogShape shape) { fogShape = shape; }
    public static FogShape getShaderFogShape() { return fogShape; }
    public static void setShaderFogColor(float r, float g, float b) { fogColor[0] = r; fogColor[1] = g; fogColor[2] = b; }
    public static float[] getShaderFogColor() { return fogColor; }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projection = new Matrix4f(matrix);
        vertexSorting = sorting;
    }
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static VertexSorting getVertexSorting() { return vertexSorting; }
    public static void backupProjectionMatrix() { savedProjection = projection; savedSorting = vertexSorting; }
    public static void restoreProjectionMatrix() { projection = savedProjection; vertexSorting = savedSorting; }

    public static PoseStack getModelViewStack() { return modelViewStack; }
    public static Matrix4f getModelViewMatrix() { return modelView; }
    public static void applyModelViewMatrix() { modelView = new Matrix4f(modelViewStack.m_85850_().m_252922_()); }

    /**
     * Only sets a flag around the task; the game switches its shader-transparency graphics mode to
     * fancy for the task's duration.
     */
    public static void runAsFancy(Runnable runnable) {
        boolean was = fancy;
        fancy = true;
        try {
            runnable.run();
        } finally {
            fancy = was;
        }
    }
}
