/*
 * Post-processes two sky queries on the client level using ZoneFog. The result of getSkyColor is
 * replaced by ZoneFog.skyColour whenever that is non-null, and getStarBrightness is forced to 0
 * when ZoneFog.starless is true. Both hooks run at the return, so vanilla still computes its own
 * value first.
 */
package com.lorrato.abyssalascentcore.mixins.client.render;

import com.lorrato.abyssalascentcore.client.radmagstoric_zone.atmosphere.ZoneFog;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides the sky colour and, where the zone is starless, the star brightness.
 */
@Mixin(ClientLevel.class)
public abstract class MixinClientLevelZoneSky {

    @Inject(method = "getSkyColor", at = @At("RETURN"), cancellable = true)
    private void aacore$zoneSky(Vec3 position, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        // The position and partial tick are not passed on, so the zone colour does not vary with
        // where the camera is or between frames.
        Vec3 sky = ZoneFog.skyColour((ClientLevel) (Object) this);
        if (sky != null) {
            cir.setReturnValue(sky);
        }
    }

    @Inject(method = "getStarBrightness", at = @At("RETURN"), cancellable = true)
    private void aacore$zoneStars(float partialTick, CallbackInfoReturnable<Float> cir) {
        if (ZoneFog.starless((ClientLevel) (Object) this)) {
            // A brightness of zero replaces any vanilla value, including during night.
            cir.setReturnValue(0.0F);
        }
    }
}
