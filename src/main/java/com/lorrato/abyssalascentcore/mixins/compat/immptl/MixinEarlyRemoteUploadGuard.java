/*
 * Always replaces MyRenderHelper.earlyRemoteUpload with SafeRemoteUpload.upload, and cancels the
 * original body every time.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.SafeRemoteUpload;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "qouteall.imm_ptl.core.render.MyRenderHelper", remap = false)
public abstract class MixinEarlyRemoteUploadGuard {

    @Inject(
            method = "earlyRemoteUpload",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void aacore$uploadSafely(final CallbackInfo ci) {
        SafeRemoteUpload.upload();
        ci.cancel();
    }

}
