/*
 * Cancels the static alertSubmarineMountOf at its head on every call, so the submarine danger
 * alert never runs.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Disables the submarine's danger alert entirely.
 */
@Pseudo
@Mixin(
        targets = "com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity",
        remap = false)
public abstract class MixinSubmarineDangerAlert {

    @Inject(method = "alertSubmarineMountOf", at = @At("HEAD"), cancellable = true,
            remap = false)
    private static void aacore$notForHunters(LivingEntity living, CallbackInfo ci) {
        ci.cancel();
    }
}
