/*
 * Cancels five FTB Chunks client methods at their head while MapChoice reports the FTB map off.
 * Each inject checks the flag on every call, so a change to it takes effect on the next
 * invocation. With the flag false, every method runs untouched.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbchunks;

import com.lorrato.abyssalascentcore.client.map.MapChoice;

import dev.ftb.mods.ftbchunks.client.FTBChunksClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With the FTB Chunks map turned off, skip FTB Chunks' client-side map work: chunk mapping from
 * chunk packets, block re-rendering, region sync from the server, the minimap HUD and the
 * waypoint beams.
 */
@Mixin(value = FTBChunksClient.class, remap = false)
public abstract class MixinFTBChunksClientMapOff {
    /**
     * The full descriptor pins the overload that takes the level chunk packet, so other
     * handlePacket overloads are not affected.
     */
    @Inject(method = "handlePacket(Lnet/minecraft/network/protocol/game/ClientboundLevelChunkWithLightPacket;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void aacore$noChunkMapping(CallbackInfo ci) {
        if (MapChoice.ftbMapOff()) ci.cancel();
    }

    @Inject(method = "rerender", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$noBlockMapping(CallbackInfo ci) {
        if (MapChoice.ftbMapOff()) ci.cancel();
    }

    @Inject(method = "syncRegionFromServer", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$noSharedMap(CallbackInfo ci) {
        if (MapChoice.ftbMapOff()) ci.cancel();
    }

    /**
     * Cancelling renderHud at its head also means the updateMinimapScheduled read wrapped by
     * MixinMinimapRefreshWhenShown is never reached while the map is off.
     */
    @Inject(method = "renderHud", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$noMinimap(CallbackInfo ci) {
        if (MapChoice.ftbMapOff()) ci.cancel();
    }

    @Inject(method = "renderWorldLast", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$noWaypointBeams(CallbackInfo ci) {
        if (MapChoice.ftbMapOff()) ci.cancel();
    }
}
