/*
 * Cancels SubmarineRenderer.getSubmarineBaseTexture with the steel frame texture whenever
 * SubmarineSteelFrame.texture supplies one, and lets the stock method run when it returns null.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineSteelFrame;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps in the steel frame as the submarine's base texture whenever one applies;
 * otherwise the stock texture stays.
 */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.client.render.entity.SubmarineRenderer", remap = false)
public abstract class MixinSubmarineRendererFrame {

    /**
     * Because the hook sits at the head of the method, every caller of the base texture sees the
     * swap, including the alert overlay in MixinSubmarineRendererFloodlights.
     */
    @Inject(method = "getSubmarineBaseTexture", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aacore$steelFrame(SubmarineEntity submarine, CallbackInfoReturnable<ResourceLocation> cir) {
        ResourceLocation steel = SubmarineSteelFrame.texture(submarine);
        if (steel != null) cir.setReturnValue(steel);
    }
}
