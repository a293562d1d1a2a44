/*
 * A stateless VertexConsumer that ignores every call. Its setters return the same instance so
 * chained vertex building still runs to the end, and the void methods do nothing, so all data
 * written to it is dropped.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** A vertex consumer that discards everything it is given. */
public final class NoVertices implements VertexConsumer {
    /**
     * One shared instance is enough because the consumer holds no state.
     */
    public static final NoVertices INSTANCE = new NoVertices();

    private NoVertices() {
    }

    /**
     * Each setter returns this so that a whole call chain can run against it.
     */
    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
    }

    @Override
    public void m_141991_() {
    }
}
