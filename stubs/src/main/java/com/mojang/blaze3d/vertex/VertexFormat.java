// Stand-in for Mojang's VertexFormat: a named vertex layout and the draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;
    private final int vertexSize;

    public VertexFormat(String name, int vertexSize) { this.name = name; this.vertexSize = vertexSize; }

    public int m_86017_() { return vertexSize / 4; }

    @Override public String toString() { return "VertexFormat[" + name + "]"; }

    public enum Mode {
        LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS
    }
}
