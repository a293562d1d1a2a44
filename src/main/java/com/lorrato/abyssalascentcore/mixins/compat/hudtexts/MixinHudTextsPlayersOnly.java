/*
 * Cancels the HUD mod's per-entity tick handler for every entity except server players; it runs
 * only when the target class is present.
 */
package com.lorrato.abyssalascentcore.mixins.compat.hudtexts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Restricts the HUD mod's {@code onEntityTick} handler to server players;
 *  every other living entity skips it.
 *
 *  {@code require = 0}: a missing target must not fail the game. */
@Pseudo
@Mixin(targets = "net.antrolgaming.hudtexts.procedures.GetActualDataProcedure", remap = false)
public abstract class MixinHudTextsPlayersOnly {
    @Inject(method = "onEntityTick", remap = false, require = 0, at = @At("HEAD"), cancellable = true)
    private static void aacore$playersOnly(LivingEvent.LivingTickEvent event, CallbackInfo ci) {
        // Client-side players and all non-player living entities fail this check, so the handler's
        // body never runs for them.
        if (!(event.getEntity() instanceof ServerPlayer)) {
            ci.cancel();
        }
    }
}
