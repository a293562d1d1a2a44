/*
 * Gives ZoneEffects first say over a client level's DimensionSpecialEffects by cancelling at the
 * head of effects() whenever ZoneEffects.forLevel returns one; on null the vanilla lookup runs
 * unchanged.
 */
package com.lorrato.abyssalascentcore.mixins.client.render;

import com.lorrato.abyssalascentcore.client.radmagstoric_zone.atmosphere.ZoneEffects;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the zone supply its own dimension effects, ahead of the vanilla lookup.
 */
@Mixin(ClientLevel.class)
public abstract class MixinClientLevelZoneEffects {

    @Inject(method = "effects", at = @At("HEAD"), cancellable = true)
    private void aacore$zoneEffects(CallbackInfoReturnable<DimensionSpecialEffects> cir) {
        // The lookup is made on every effects() call with nothing cached here, so a zone that
        // starts or stops applying takes effect on the next call.
        ZoneEffects zone = ZoneEffects.forLevel((ClientLevel) (Object) this);
        if (zone != null) {
            cir.setReturnValue(zone);
        }
    }
}
