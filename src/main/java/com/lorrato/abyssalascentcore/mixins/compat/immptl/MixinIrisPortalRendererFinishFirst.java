/*
 * Calls AfterShaderPack.finishLevel at the start of each IrisPortalRenderer.onBeforeHandRendering
 * call, before any of its own code, and then lets the original method go on.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.client.helper.AfterShaderPack;
import com.mojang.blaze3d.vertex.PoseStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.compat.iris_compatibility.IrisPortalRenderer;

@Pseudo
@Mixin(value = IrisPortalRenderer.class, remap = false)
public abstract class MixinIrisPortalRendererFinishFirst {

    @Inject(method = "onBeforeHandRendering", at = @At("HEAD"), remap = false)
    private void aacore$finishLevelFirst(final PoseStack ignored, final CallbackInfo ci) {
        AfterShaderPack.finishLevel();
    }

}
