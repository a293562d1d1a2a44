// Stand-in for Mojang's Uniform: a named shader value kept as floats.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
    private final String name;
    private float[] values = new float[0];

    public Uniform(String name) { this.name = name; }

    public float[] values() { return values; }

    /**
     * The setters replace the array, sized by their argument count; nothing reaches a shader.
     */
    public void m_5985_(float a) { values = new float[] {a}; }
    public void m_7971_(float a, float b) { values = new float[] {a, b}; }
    public void m_5889_(float a, float b, float c) { values = new float[] {a, b, c}; }
    public void m_5805_(float a, float b, float c, float d) { values = new float[] {a, b, c, d}; }
    public void m_5679_(Matrix4f matrix) { values = matrix.get(new float[16]); }
}
