/*
 * Builds two render types per texture for drawing a hullbreaker far away. GLOW adds source colour
 * weighted by alpha onto the frame. SILHOUETTE builds its composite state from a different set of
 * shards. Both use NO_FOG_STATE. Its setup saves the current shader fog range into the shared
 * statics fogStart and fogEnd and pushes the fog out to NO_FOG; its clear restores the saved
 * range. So each setup must be followed by its clear before the next setup. The class extends
 * RenderType to reach its protected builder and shards.
 */
package com.lorrato.abyssalascentcore.client.entity.hullbreaker;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types for the hullbreaker's far version: an additively blended glow
 * and a silhouette, both drawn with the fog pushed out of reach.
 */
public final class HullbreakerGlowTypes extends RenderType {

    /**
     * Fog starts a million blocks out, so everything drawn with these types lies well inside the
     * unfogged range.
     */
    private static final float NO_FOG = 1.0e6F;
    /**
     * A single saved fog range shared by every use of NO_FOG_STATE. A second setup before the
     * clear would overwrite the saved values with NO_FOG and NO_FOG + 1.
     */
    private static float fogStart;
    private static float fogEnd;

    private static final TexturingStateShard NO_FOG_STATE = new TexturingStateShard(
            "abyssalascentcore_no_fog",
            () -> {
                fogStart = RenderSystem.getShaderFogStart();
                fogEnd = RenderSystem.getShaderFogEnd();
                RenderSystem.setShaderFogStart(NO_FOG);
                RenderSystem.setShaderFogEnd(NO_FOG + 1.0F);
            },
            () -> {
                RenderSystem.setShaderFogStart(fogStart);
                RenderSystem.setShaderFogEnd(fogEnd);
            });

    private static final TransparencyStateShard ADDED = new TransparencyStateShard(
            "abyssalascentcore_glow_added",
            () -> {
                RenderSystem.enableBlend();
                // Source colour times its alpha is added to what is already drawn, so overlapping
                // glow only brightens and alpha 0 adds nothing.
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            },
            () -> {
                // Puts back the default blend function so render types drawn later do not inherit
                // the additive one.
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    /**
     * Built through Util.m_143827_ from a factory that makes one RenderType for a texture. The
     * composite state combines the texture shard with ADDED transparency and NO_FOG_STATE.
     */
    private static final Function<ResourceLocation, RenderType> GLOW = Util.m_143827_(
            texture -> m_173215_(
                    "abyssalascentcore_hullbreaker_glow",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    256,
                    true,
                    false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_173073_)
                            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                            .m_110685_(ADDED)
                            .m_110661_(f_110110_)
                            .m_110663_(f_110113_)
                            .m_110687_(f_110115_)
                            .m_110683_(NO_FOG_STATE)
                            .m_110691_(false)));

    /**
     * Shares the vertex format, mode, buffer size, texture shard and NO_FOG_STATE with GLOW. It
     * differs in its shader shard and its transparency shard, passes f_110114_ where GLOW passes
     * f_110115_, and adds m_110671_ and m_110677_ shards.
     */
    private static final Function<ResourceLocation, RenderType> SILHOUETTE = Util.m_143827_(
            texture -> m_173215_(
                    "abyssalascentcore_hullbreaker_silhouette",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    256,
                    true,
                    false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_173114_)
                            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                            .m_110685_(f_110134_)
                            .m_110661_(f_110110_)
                            .m_110671_(f_110152_)
                            .m_110677_(f_110154_)
                            .m_110663_(f_110113_)
                            .m_110687_(f_110114_)
                            .m_110683_(NO_FOG_STATE)
                            .m_110691_(false)));

    private HullbreakerGlowTypes() {
        // The empty name and the no-op setup and clear only satisfy RenderType's constructor;
        // nothing in this class creates an instance.
        super("", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {});
    }

    /** The silhouette rendition of the given texture. */
    public static RenderType silhouette(ResourceLocation texture) {
        // Every call goes through the one function held in SILHOUETTE, built when the class loads.
        return SILHOUETTE.apply(texture);
    }

    /** The lit rendition: the same model, additively blended. */
    public static RenderType glow(ResourceLocation texture) {
        return GLOW.apply(texture);
    }
}
