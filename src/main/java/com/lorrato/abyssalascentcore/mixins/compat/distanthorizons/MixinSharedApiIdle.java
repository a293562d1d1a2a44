/*
 * Filters Distant Horizons' chunk-update entry point per level: each update checks the level
 * against DhIdle.skip and is dropped before DH processes it when that returns true.
 */
package com.lorrato.abyssalascentcore.mixins.compat.distanthorizons;

import com.lorrato.abyssalascentcore.compat.rendering.DhIdle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels `SharedApi.applyChunkUpdate` for levels where
 * <code>DhIdle.skip(level)</code> says so; other levels flow normally.
 */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.api.internal.SharedApi", remap = false)
public abstract class MixinSharedApiIdle {

    @Inject(method = "applyChunkUpdate", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$skipWhileIdle(
            @Coerce Object chunk,
            @Coerce Object level,
            boolean updateNeighbors,
            CallbackInfo ci) {
        // The chunk and neighbour flag are ignored; only the level decides, so a skipped update
        // also skips any neighbour updates that call would request.
        if (DhIdle.skip(level)) {
            ci.cancel();
        }
    }
}
