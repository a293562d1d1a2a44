/*
 * Lets HippocampusRiding take over the hippocampus's controlHippocampus movement step, and falls
 * back to the original when it declines.
 */
package com.lorrato.abyssalascentcore.mixins.compat.mots;

import com.lorrato.abyssalascentcore.compat.hippocampus.HippocampusRiding;

import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.cerbon.myths_of_the_sea.entity.custom.hippocampus.HippocampusEntity", remap = false)
public abstract class MixinHippocampusRiding {

    @Inject(
            method = "controlHippocampus",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void aacore$swim(Vec3 input, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not declared as an AbstractHorse
        // subtype. A true return cancels the original, so both movement paths never run in the
        // same call.
        if (HippocampusRiding.control((AbstractHorse) (Object) this, input)) {
            ci.cancel();
        }
    }
}
