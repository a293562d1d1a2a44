/*
 * Wraps ItemCombinerScreen.render in a pose push at HEAD and a pop at RETURN, done only for
 * AnvilScreen instances while AnvilShake.active() is true. The per-instance flag aacore$shaken
 * records whether a push happened, so the pop matches it even if the shake ends partway through
 * the frame.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.client.gui.anvil.reforge.AnvilShake;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.ItemCombinerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the anvil shake around the whole screen render pass: while the shake
 * is active, the pose is translated by the shake offset at the start of
 * {@code render} and restored at its end, so everything moves together.
 */
@Mixin(ItemCombinerScreen.class)
public abstract class MixinItemCombinerScreenAnvilShake {
    /**
     * Set at HEAD and read then cleared at RETURN, keeping one pop per push for each render call.
     */
    @Unique
    private boolean aacore$shaken;

    @Inject(method = "render", at = @At("HEAD"))
    private void aacore$shakeBegin(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        aacore$shaken = false;
        // The mixin targets ItemCombinerScreen as a whole, so this check keeps other combiner
        // screens, such as the smithing table, from shaking.
        if ((Object) this instanceof AnvilScreen && AnvilShake.active()) {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(AnvilShake.offsetX(), AnvilShake.offsetY(), 0.0F);
            aacore$shaken = true;
        }
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void aacore$shakeEnd(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (aacore$shaken) {
            graphics.m_280168_().m_85849_();
        }
        aacore$shaken = false;
    }
}
