/*
 * Lets WorldDataHandler.buildRegion bail out at its start while the server is stopping, returning
 * the object XaeroQuitShapes.cancelResult provides.
 */
package com.lorrato.abyssalascentcore.mixins.compat.xaero;

import com.lorrato.abyssalascentcore.client.helper.XaeroQuitShapes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "xaero.map.file.worldsave.WorldDataHandler", remap = false)
public abstract class MixinWorldDataHandlerQuit {

    @Inject(method = "buildRegion", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void aacore$cancelOnQuit(CallbackInfoReturnable<Object> cir) {
        if (!XaeroQuitShapes.serverStopping()) {
            return;
        }
        Object cancel = XaeroQuitShapes.cancelResult();
        // A null cancelResult sets nothing, so buildRegion runs normally even during shutdown;
        // only a non-null object replaces its result.
        if (cancel != null) {
            cir.setReturnValue(cancel);
        }
    }
}
