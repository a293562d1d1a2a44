/*
 * Caches one static VertexBuffer for quest book drawing. Callers check holds(key) and rebuild
 * through store only when the key changed, then call draw every frame. close frees the buffer and
 * forgets the key, after which the next store creates a new buffer.
 */
package com.lorrato.abyssalascentcore.client.gui.quest_book;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.Objects;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/**
 * A vertex buffer built once and drawn again every frame until the data it was
 * built from, identified by a key, changes.
 */
public final class QuestBookMesh implements AutoCloseable {

    private VertexBuffer buffer;
    private Object key;
    private boolean empty = true;

    /**
     * Whether this was built from data with the given key, so the build can be
     * skipped.
     */
    public boolean holds(Object key) {
        // A null stored key never matches, so a fresh or closed mesh always reports a miss, even
        // when asked about a null key.
        return this.key != null && Objects.equals(this.key, key);
    }

    /**
     * Records the vertices emitted into {@code builder}, replacing whatever was
     * recorded before; {@code any} tells whether anything was emitted.
     */
    public void store(Object key, BufferBuilder builder, boolean any) {
        RenderSystem.assertOnRenderThread();
        // The key and emptiness are set before any upload, so they describe the latest store even
        // when nothing is uploaded.
        BufferBuilder.RenderedBuffer rendered = builder.m_231175_();
        this.key = key;
        this.empty = !any;
        if (!any) {
            // Nothing to draw; free the built data.
            rendered.m_231200_();
            return;
        }
        // Created on first use and reused afterwards; each store replaces its contents.
        if (this.buffer == null) {
            this.buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        }
        // Bound only around the upload and unbound right after, so no buffer is left bound.
        this.buffer.m_85921_();
        this.buffer.m_231221_(rendered);
        VertexBuffer.m_85931_();
        QuestBookProfiler.count(QuestBookProfiler.Count.MESHES, 1);
    }

    /**
     * Draws it with the given modelview matrix and shader, if anything is
     * stored.
     */
    public void draw(Matrix4f modelView, ShaderInstance shader) {
        // A null shader, a mesh whose last store was empty, or one with no buffer draws nothing.
        if (empty || buffer == null || shader == null) {
            return;
        }
        buffer.m_85921_();
        // Draws with RenderSystem's current projection matrix and the modelview passed in.
        buffer.m_253207_(modelView, RenderSystem.getProjectionMatrix(), shader);
        VertexBuffer.m_85931_();
    }

    /**
     * Draws it under the current modelview matrix.
     */
    public void draw(ShaderInstance shader) {
        draw(RenderSystem.getModelViewMatrix(), shader);
    }

    @Override
    public void close() {
        if (buffer != null) {
            buffer.close();
        }
        buffer = null;
        key = null;
        empty = true;
    }
}
