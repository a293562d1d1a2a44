/*
 * Cancels Distant Horizons' Forge chunk-load handler while DhIdle reports idle, so loaded chunks
 * reach it only when active. Missing targets are tolerated.
 */
package com.lorrato.abyssalascentcore.mixins.compat.distanthorizons;

import com.lorrato.abyssalascentcore.compat.rendering.DhIdle;

import net.minecraftforge.event.level.ChunkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips DH's chunk-load handling while DH is idle.
 */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.forge.ForgeServerProxy", remap = false)
public abstract class MixinServerProxyChunkLoadIdle {

    /**
     * The Forge load event is not inspected; the idle flag alone decides, for all chunks and
     * levels.
     */
    @Inject(method = "serverChunkLoadEvent", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void aacore$skipLoadWhileIdle(ChunkEvent.Load event, CallbackInfo ci) {
        if (DhIdle.idle()) {
            ci.cancel();
        }
    }
}
