/*
 * Brackets each LevelRenderer.renderLevel call, nested portal views included: at its head
 * AfterShaderPack.beginLevel and PureScalePortals.beginLevel, at its return AfterShaderPack.endLevel
 * and PureScalePortals.endLevel. AfterShaderPack then holds back the level's draws while a shader
 * pack is in use, and PureScalePortals counts the portals each frame drew.
 */
package com.lorrato.abyssalascentcore.mixins.client.render;

import com.lorrato.abyssalascentcore.client.helper.AfterShaderPack;
import com.lorrato.abyssalascentcore.compat.purescale.PureScalePortals;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class MixinLevelRendererLevelBrackets {

    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void aacore$beginLevel(CallbackInfo ci) {
        AfterShaderPack.beginLevel();
        PureScalePortals.beginLevel();
    }

    @Inject(method = "renderLevel", at = @At("RETURN"))
    private void aacore$endLevel(CallbackInfo ci) {
        AfterShaderPack.endLevel();
        PureScalePortals.endLevel();
    }
}
