/*
 * Hooks the end of the Sodium rendering context's int constructor. When the stored renderDistance
 * is under 2, it is replaced by the client's m_193772_ value, floored at 2. Values of 2 or more
 * stay as they are.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps a freshly built Sodium rendering context of Immersive Portals from holding a render
 * distance below 2: at the constructor TAIL a smaller value is raised to the client's effective
 * render distance, but never below 2.
 */
@Pseudo
@Mixin(targets = "qouteall.imm_ptl.core.compat.sodium_compatibility.SodiumRenderingContext", remap = false)
public abstract class MixinSodiumRenderDistanceClamp {

    @Shadow(remap = false)
    public int renderDistance;

    /**
     * Runs after the constructor body, so it sees what the constructor stored. For example, 0 with
     * a client value of 12 becomes 12, and 1 with a client value of 1 becomes 2.
     */
    @Inject(method = "<init>(I)V", at = @At("TAIL"), remap = false)
    private void aacore$atLeastTwo(int distance, CallbackInfo ci) {
        if (this.renderDistance < 2) {
            this.renderDistance = Math.max(2, Minecraft.m_91087_().f_91066_.m_193772_());
        }
    }
}
