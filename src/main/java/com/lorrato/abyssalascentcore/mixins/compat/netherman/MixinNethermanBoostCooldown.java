/*
 * Adjusts the Netherman right-click-on-empty handler so that PreacherBoost can veto the whole
 * handler, and the push strength in it is doubled.
 */
package com.lorrato.abyssalascentcore.mixins.compat.netherman;

import com.lorrato.abyssalascentcore.compat.netherman.PreacherBoost;

import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.benji.netherman.NetherExp$ForgeEvents", remap = false)
public abstract class MixinNethermanBoostCooldown {

    @Inject(
            method = "onPlayerRightClickEmpty",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void aacore$boostCooldown(
            PlayerInteractEvent.RightClickEmpty event,
            CallbackInfo ci
    ) {
        // A false from allow cancels at HEAD, so none of the handler runs, not only the push. The
        // hook is static because the handler it targets is static.
        if (!PreacherBoost.allow(event.getEntity(), event.getHand())) {
            ci.cancel();
        }
    }

    @ModifyConstant(
            method = "onPlayerRightClickEmpty",
            constant = @Constant(doubleValue = 0.85),
            remap = false
    )
    private static double aacore$strongerBoost(double push) {
        // Every 0.85 literal in the handler becomes 1.7.
        return push * 2D;
    }
}
