/*
 * At the head of GameRenderer.renderItemInHand, tells AfterShaderPack that the hand is drawn, so a
 * hand drawn outside any level render is shaded without the level's beam light.
 */
package com.lorrato.abyssalascentcore.mixins.client.render;

import com.lorrato.abyssalascentcore.client.helper.AfterShaderPack;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class MixinGameRendererHandDrawn {

    @Inject(method = "renderItemInHand", at = @At("HEAD"))
    private void aacore$handDrawn(CallbackInfo ci) {
        AfterShaderPack.handDrawn();
    }
}
