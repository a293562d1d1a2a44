/*
 * Defines the render type for the submarine's light effects as a RenderType subclass, which gives
 * it access to RenderType's protected static factory and state shard constants. The private
 * constructor only satisfies the superclass and is never called here.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

// Quad render layer for the submarine's light effects.
public final class SubmarineRenderTypes extends RenderType {

    private SubmarineRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
            int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
            Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /**
     * Quads in the vertex format shown, with buffer size 256 and both crumbling and upload sorting
     * enabled. The state shards come from RenderType, and the final false goes to the composite
     * state builder.
     */
    public static final RenderType LIGHTS = m_173215_(
            "abyssalascentcore_submarine_lights",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            256,
            true,
            true,
            CompositeState.m_110628_()
                    .m_173292_(f_173091_)
                    .m_110685_(f_110139_)
                    .m_110661_(f_110158_)
                    .m_110663_(f_110113_)
                    .m_110671_(f_110153_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));
}
