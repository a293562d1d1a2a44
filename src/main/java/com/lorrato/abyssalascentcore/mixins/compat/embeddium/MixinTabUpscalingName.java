/*
 * Replaces the header text Embeddium's options tab and the Sodium Options API tab header show for
 * this mod's category with a translated component. Both classes are targeted by name, and optional
 * injection lets either one be absent.
 */
package com.lorrato.abyssalascentcore.mixins.compat.embeddium;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives this mod's options category a translated header instead of the bare
 * mod id, on both Embeddium's Tab and Sodium Options API's TabHeaderWidget.
 */
@Pseudo
@Mixin(targets = {
  "org.embeddedt.embeddium.gui.frame.tab.Tab",
  "toni.sodiumoptionsapi.gui.TabHeaderWidget"
}, remap = false)
public abstract class MixinTabUpscalingName {
    // Intercepting at the head with a return value skips the original method for this mod only.
    @Inject(method = "idComponent", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void aacore$upscalingCategory(String modId, CallbackInfoReturnable<MutableComponent> cir) {
        // Any other mod id falls through, so other categories keep their default header.
        if ("abyssalascentcore".equals(modId)) {
            cir.setReturnValue(Component.m_237115_("abyssalascentcore.upscaling.page"));
        }
    }
}
