// Stand-in for Mojang's VertexBuffer: a GPU vertex buffer; upload and draw do nothing.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    public enum Usage { STATIC, DYNAMIC }

    private final Usage usage;
    private int vertexCount;
    private boolean closed;

    public VertexBuffer(Usage usage) { this.usage = usage; }

    public void m_85921_() {}
    public static void m_85931_() {}

    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        vertexCount = buffer.vertexCount();
        buffer.m_231200_();
    }

    /**
     * Draws nothing here; the game binds the shader and issues the draw call.
     */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {}

    @Override public void close() { closed = true; }
}
