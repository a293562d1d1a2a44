/*
 * After each GameRenderer.pick, refreshes the two cross-portal aim trackers with the frame's
 * partial tick: StackAim first, then PortalEntityTarget.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.collision.PortalEntityTarget;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.collision.StackAim;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class MixinGameRendererAimAcross {

    /**
     * Injecting at TAIL means both updates run only once the vanilla picking has finished.
     */
    @Inject(method = "pick", at = @At("TAIL"))
    private void aacore$aimAcross(final float partialTick, final CallbackInfo ci) {
        StackAim.update(partialTick);
        PortalEntityTarget.update(partialTick);
    }

}
