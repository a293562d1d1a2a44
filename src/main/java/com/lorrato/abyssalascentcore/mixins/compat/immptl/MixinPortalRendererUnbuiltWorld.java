/*
 * Lets renderPortalContent go on as usual while skipping only its inner world-rendering step for a
 * destination world that UnbuiltPortalWorlds.skip reports. The decision is made again on every
 * call, from the world held by that call's WorldRenderInfo.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.UnbuiltPortalWorlds;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.render.PortalRenderer;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

/**
 * Wraps the {@code invokeWorldRendering} call in {@code PortalRenderer.renderPortalContent} and
 * leaves it out for any world that {@link UnbuiltPortalWorlds#skip} reports.
 */
@Mixin(value = PortalRenderer.class, remap = false)
public abstract class MixinPortalRendererUnbuiltWorld {

    @WrapOperation(
            method = "renderPortalContent", remap = false,
            at = @At(value = "INVOKE", remap = false, target =
                    "Lqouteall/imm_ptl/core/render/PortalRenderer;invokeWorldRendering(Lqouteall/imm_ptl/core/render/context_management/WorldRenderInfo;)V"))
    private void aacore$skipUnbuilt(PortalRenderer self, WorldRenderInfo worldRenderInfo, Operation<Void> original) {
        // When skip returns true the call is dropped, so nothing of that world is drawn for this
        // portal. Otherwise the same renderer and render info pass through unchanged.
        if (!UnbuiltPortalWorlds.skip(worldRenderInfo.world)) {
            original.call(self, worldRenderInfo);
        }
    }
}
