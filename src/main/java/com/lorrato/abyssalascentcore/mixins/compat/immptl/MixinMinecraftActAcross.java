/*
 * Sends three client actions across portals. Pick-block, when the crosshair is on a portal with a
 * remote block hit that is not a miss, is rerun inside BlockManipulationClient's switched context
 * and the normal pick is cancelled. Attack and use, when nothing is hit locally but
 * PortalEntityTarget holds an entity, send that target to the server through AbyssalNetwork and
 * swing the main hand instead of running vanilla handling.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.collision.PortalEntityTarget;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.block_manipulation.BlockManipulationClient;

@Mixin(Minecraft.class)
public abstract class MixinMinecraftActAcross {

    /**
     * Re-entry guard: if the call made inside the switched context reaches pickBlock again, this
     * flag makes the head injection return early instead of recursing.
     */
    @Unique private static boolean aacore$picking;
    @Shadow public LocalPlayer f_91074_;
    @Shadow public HitResult f_91077_;
    @Shadow private int f_91011_;

    @Shadow protected abstract void m_91280_();

    @Inject(method = "pickBlock", at = @At("HEAD"), cancellable = true)
    private void aacore$pickAcross(final CallbackInfo ci) {
        // Any of these conditions leaves vanilla pickBlock to run; a pattern match also binds the
        // remote hit for the MISS test.
        if (aacore$picking
                || !BlockManipulationClient.isPointingToPortal()
                || !(BlockManipulationClient.remoteHitResult instanceof BlockHitResult hit)
                || hit.m_6662_() == HitResult.Type.MISS) {
            return;
        }

        aacore$picking = true;
        try {
            BlockManipulationClient.withSwitchedContext(() -> {
                m_91280_();
                return null;
            }, false);
        } finally {
            // Cleared in finally so an exception in the pick cannot leave every later pick stuck
            // in the early return.
            aacore$picking = false;
        }

        // Reached only after the switched-context pick, so the local pick never also runs.
        ci.cancel();
    }

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void aacore$attackAcross(final CallbackInfoReturnable<Boolean> cir) {
        // Needs a player, a far-side entity, and no local hit; a real local target always keeps
        // vanilla behaviour.
        if (f_91074_ == null
                || PortalEntityTarget.entity() == null
                || !aacore$nothingHere()) {
            return;
        }

        // 0 here and 1 in startUseItem tell the server which action was taken.
        AbyssalNetwork.sendEntityAcross(PortalEntityTarget.get(), 0);
        f_91074_.m_36334_();
        f_91074_.m_6674_(InteractionHand.MAIN_HAND);
        // Setting the return value cancels vanilla startAttack and reports the attack as handled.
        cir.setReturnValue(true);
    }

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void aacore$useAcross(final CallbackInfo ci) {
        if (f_91074_ == null || PortalEntityTarget.entity() == null || !aacore$nothingHere()) {
            return;
        }

        f_91011_ = 4;
        AbyssalNetwork.sendEntityAcross(PortalEntityTarget.get(), 1);
        f_91074_.m_6674_(InteractionHand.MAIN_HAND);
        ci.cancel();
    }

    @Unique
    private boolean aacore$nothingHere() {
        // A null or MISS hit counts as nothing targeted; any block or entity hit here keeps the
        // vanilla path.
        return f_91077_ == null || f_91077_.m_6662_() == HitResult.Type.MISS;
    }

}
