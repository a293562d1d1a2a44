/*
 * Hooks the submarine's m_8119_ and m_19956_ so that SubmarinePower both runs each tick and gates
 * passengers' air refills.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarinePower;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs the power bay from the submarine's own tick, and refills passengers' air only while powered. */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity", remap = false)
public abstract class MixinSubmarinePower {

    /**
     * Runs after the stock tick body, so the power state reflects this tick's movement and
     * passengers.
     */
    @Inject(method = "m_8119_", at = @At("TAIL"), remap = false)
    private void aacore$usePower(CallbackInfo ci) {
        SubmarinePower.tick((SubmarineEntity) (Object) this);
    }

    @WrapOperation(method = "m_19956_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_20301_(I)V", remap = false),
            remap = false)
    private void aacore$airOnlyPowered(LivingEntity self, int air, Operation<Void> original) {
        // When unpowered, the m_20301_ call is dropped entirely, so the passenger's air is left as
        // it was rather than reset.
        if (SubmarinePower.powered((SubmarineEntity) (Object) this)) original.call(self, air);
    }
}
