/*
 * Stops any screen whose fully qualified class name starts with the checked GUI package prefix
 * from opening unless UpscalingConfig.purescaleOwnUi() allows it. It does this by cancelling
 * Minecraft.setScreen at its head, so the current screen stays as it was.
 */
package com.lorrato.abyssalascentcore.mixins.client;

import com.lorrato.abyssalascentcore.client.config.UpscalingConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@code Minecraft.setScreen} when the incoming screen is one of Purescale's classes and
 * the player hasn't asked for them.
 */
@Mixin(Minecraft.class)
public abstract class MixinMinecraftPurescaleScreens {

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void aacore$noPurescaleScreens(Screen screen, CallbackInfo ci) {
        // A null screen never matches, so closing a screen always goes through. The prefix is
        // tested against the runtime class name, so a subclass declared in another package is not
        // caught.
        if (screen != null
                && screen.getClass().getName().startsWith("com.purescale.client.gui.")
                && !UpscalingConfig.purescaleOwnUi()) {
            // Cancelling at HEAD means none of setScreen's own work runs for this call.
            ci.cancel();
        }
    }
}
