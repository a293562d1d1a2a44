/*
 * Routes every CompletableFuture.join call inside WorldDataReader.buildRegion through
 * XaeroQuitShapes.join.
 */
package com.lorrato.abyssalascentcore.mixins.compat.xaero;

import com.lorrato.abyssalascentcore.client.helper.XaeroQuitShapes;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.concurrent.CompletableFuture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "xaero.map.file.worldsave.WorldDataReader", remap = false)
public abstract class MixinWorldDataReaderQuit {

    @WrapOperation(method = "buildRegion", remap = false, require = 0,
            at = @At(value = "INVOKE", remap = false,
                    target = "Ljava/util/concurrent/CompletableFuture;join()Ljava/lang/Object;"))
    private Object aacore$noWaitOnQuit(CompletableFuture<?> future,
            Operation<Object> original) {
        // The original operation is never called, so whether and how the future is waited on, and
        // what a failing future yields, rests wholly on XaeroQuitShapes.join.
        return XaeroQuitShapes.join(future);
    }
}
