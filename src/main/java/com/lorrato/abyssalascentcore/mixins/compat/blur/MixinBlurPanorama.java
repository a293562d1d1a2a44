/*
 * Cancels Blur's onScreenChange when either the incoming screen or the screen the Minecraft
 * instance currently holds is a panorama screen, as judged by PanoramaMode.is. This covers moving
 * into a panorama screen and moving out of one.
 */
package com.lorrato.abyssalascentcore.mixins.compat.blur;

import com.lorrato.abyssalascentcore.client.helper.PanoramaMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blur ignores screen changes to or from a panorama screen.
 */
@Pseudo
@Mixin(targets = "com.tterrag.blur.Blur", remap = false)
public abstract class MixinBlurPanorama {

    @Inject(method = "onScreenChange", at = @At("HEAD"), cancellable = true,
            remap = false)
    private static void aacore$notForPanoramas(Screen newGui, CallbackInfo ci) {
        // The current screen is read from the Minecraft singleton at call time.
        if (PanoramaMode.is(newGui)
                || PanoramaMode.is(Minecraft.m_91087_().f_91080_)) {
            ci.cancel();
        }
    }
}
