/*
 * Lets PortalDepthCopy take over the Iris depth-stencil copy between the main and portal render
 * targets. When copy returns true the original newCopyDepthStencil is skipped; when it returns
 * false the original runs as usual.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.immersive_portals.PortalDepthCopy;
import com.mojang.blaze3d.pipeline.RenderTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "qouteall.imm_ptl.core.compat.iris_compatibility.IPIrisHelper", remap = false)
public class MixinIPIrisHelperDepthCopy {

    @Inject(method = "newCopyDepthStencil", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aa$safeDepthCopy(final RenderTarget main,
                                         final RenderTarget portal,
                                         final CallbackInfo ci) {
        if (PortalDepthCopy.copy(main, portal)) {
            ci.cancel();
        }
    }

}
