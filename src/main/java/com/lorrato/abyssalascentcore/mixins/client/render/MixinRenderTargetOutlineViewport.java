/*
 * After RenderTarget.bindWrite is called with setViewport false on the render thread, checks
 * whether this target is the one LevelRenderer.m_109827_() returns. If it is, the viewport is set
 * to 0, 0, f_83917_, f_83918_. Every other target, and every call with setViewport true, keeps
 * vanilla behaviour.
 */
package com.lorrato.abyssalascentcore.mixins.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When the entity outline target is bound without setting the viewport, the viewport is reset to
 * the target's full size so a stale one cannot crop it.
 */
@Mixin(RenderTarget.class)
public abstract class MixinRenderTargetOutlineViewport {

    @Shadow public int f_83917_;
    @Shadow public int f_83918_;

    @Inject(method = "bindWrite", at = @At("TAIL"))
    private void aacore$wholeOutlineTarget(boolean setViewport, CallbackInfo ci) {
        // With setViewport true, the viewport is vanilla's concern. The thread check keeps the
        // direct RenderSystem.viewport call on the render thread.
        if (setViewport || !RenderSystem.isOnRenderThread()) {
            return;
        }
        LevelRenderer renderer = Minecraft.m_91087_().f_91060_;
        // A null renderer skips the change, and the identity comparison limits it to that single
        // target.
        if (renderer != null && (Object) this == renderer.m_109827_()) {
            RenderSystem.viewport(0, 0, f_83917_, f_83918_);
        }
    }
}
