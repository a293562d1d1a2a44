/*
 * Asks DeferredRetrogen first whenever Reliable Replacer's RetrogenHandler.processChunk runs: when
 * defer queues the chunk or its dimension has no rule, the retrogen is skipped here. The queue's
 * drain calls processChunk again, and defer then returns false, so the retrogen runs.
 */
package com.lorrato.abyssalascentcore.mixins.compat.reliablereplacer;

import com.evandev.reliable_replacer.systems.RetrogenHandler;
import com.lorrato.abyssalascentcore.compat.performance.DeferredRetrogen;

import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RetrogenHandler.class, remap = false)
public abstract class MixinRetrogenHandlerDeferred {

    @Inject(method = "processChunk", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aacore$deferRetrogen(LevelChunk chunk, CallbackInfo ci) {
        if (DeferredRetrogen.defer(chunk)) ci.cancel();
    }
}
