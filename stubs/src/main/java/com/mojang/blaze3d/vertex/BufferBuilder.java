// Stand-in for Mojang's BufferBuilder: collects vertices between begin and end; nothing is uploaded.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<double[]> vertices = new ArrayList<>();
    private double[] current = new double[3];
    private VertexFormat format;
    private VertexFormat.Mode mode;
    private boolean building;
    private int defaultColour = -1;

    public BufferBuilder(int capacity) {}

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices.clear();
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        // The result holds only format, mode and count, with no vertex bytes as in the game.
        RenderedBuffer done = new RenderedBuffer(format, mode, vertices.size());
        vertices.clear();
        return done;
    }

    /**
     * Only positions are kept; colour, texture, light and normal calls are dropped, where the game
     * writes them into the buffer.
     */
    @Override public VertexConsumer m_5483_(double x, double y, double z) { current = new double[] {x, y, z}; return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { vertices.add(current); }
    @Override public void m_7404_(int r, int g, int b, int a) { defaultColour = (a << 24) | (r << 16) | (g << 8) | b; }
    @Override public void m_141991_() { defaultColour = -1; }

    public static class RenderedBuffer {
        private final VertexFormat format;
        private final VertexFormat.Mode mode;
        private final int vertexCount;
        private boolean released;

        RenderedBuffer(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
            this.format = format; this.mode = mode; this.vertexCount = vertexCount;
        }

        public int vertexCount() { return vertexCount; }
        public boolean m_231199_() { return vertexCount == 0; }
        public void m_231200_() { released = true; }
    }
}
