/*
 * Applies the same floor of 2 as the constructor clamp, at the moment a context is switched in.
 * Because the context only arrives as Object, renderDistance is found reflectively, and any
 * failure leaves the context as it was.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Before a Sodium context is switched in, its public {@code renderDistance} field is read
 * reflectively and raised to at least 2 if it is smaller.
 */
@Pseudo
@Mixin(targets = "qouteall.imm_ptl.core.compat.sodium_compatibility.SodiumInterface$OnSodiumPresent", remap = false)
public abstract class MixinSodiumSwitchClamp {

    @Inject(method = "switchContextWithCurrentWorldRenderer", at = @At("HEAD"), remap = false)
    private void aacore$notZero(Object ctx, CallbackInfo ci) {
        try {
            // getField finds public fields only, inherited ones included. A null ctx throws a
            // RuntimeException here, which the catch also absorbs.
            Field f = ctx.getClass().getField("renderDistance");
            if (f.getInt(ctx) < 2) {
                // For example, 1 with a client value of 8 becomes 8, and 0 with a client value of
                // 0 becomes 2.
                f.setInt(ctx, Math.max(2, Minecraft.m_91087_().f_91066_.m_193772_()));
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // field missing or not accessible: leave the value as it is
        }
    }
}
