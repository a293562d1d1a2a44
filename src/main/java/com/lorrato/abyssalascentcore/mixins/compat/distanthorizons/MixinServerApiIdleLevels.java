/*
 * Hooks Distant Horizons' server-side API so DhIdle learns of world loads and can veto per-level
 * loading and player join, leave and level-change events. The world-load call happens before any
 * level event can be checked. The level check takes the specific level, while every player event
 * shares one global switch.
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
 * Reports world loads to the idle state and lets it skip DH's server-side
 * level and player events.
 */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.api.internal.ServerApi", remap = false)
public abstract class MixinServerApiIdleLevels {

    /**
     * Runs at the head and is never cancelled, so DH's own world-load handling always follows the
     * notification.
     */
    @Inject(method = "serverLoadEvent", at = @At("HEAD"), remap = false)
    private void aacore$worldLoaded(boolean dedicated, CallbackInfo ci) {
        DhIdle.worldLoaded();
    }

    @Inject(method = "serverLevelLoadEvent", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$skipLevelWhileIdle(@Coerce Object levelWrapper, CallbackInfo ci) {
        // The level arrives as an untyped wrapper, so DhIdle decides per level; a cancelled call
        // skips DH's load for that level only.
        if (DhIdle.skipLevel(levelWrapper)) {
            ci.cancel();
        }
    }

    @Inject(method = "serverPlayerJoinEvent", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$skipJoin(@Coerce Object player, CallbackInfo ci) {
        // Join, leave and level change use the same DhIdle.skipPlayers answer, so DH keeps a
        // consistent view of players whenever their events are skipped.
        if (DhIdle.skipPlayers()) {
            ci.cancel();
        }
    }

    @Inject(method = "serverPlayerDisconnectEvent", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$skipLeave(@Coerce Object player, CallbackInfo ci) {
        if (DhIdle.skipPlayers()) {
            ci.cancel();
        }
    }

    @Inject(method = "serverPlayerLevelChangeEvent", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$skipLevelChange(@Coerce Object player, @Coerce Object origin, @Coerce Object destination, CallbackInfo ci) {
        if (DhIdle.skipPlayers()) {
            ci.cancel();
        }
    }
}
