/*
 * Reports every change to a Distant Horizons config entry to DhLateLevels, so its state can follow
 * current settings. Injection is optional, so a missing method is skipped.
 */
package com.lorrato.abyssalascentcore.mixins.compat.distanthorizons;

import com.lorrato.abyssalascentcore.compat.rendering.DhLateLevels;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies DhLateLevels whenever a DH config entry is set.
 */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.config.types.ConfigEntry", remap = false)
public abstract class MixinConfigEntryDhLateLevels {

    /**
     * Firing at the tail means the new value is already stored when DhLateLevels.settingChanged
     * runs.
     */
    @Inject(method = "setWithoutSaving", at = @At("TAIL"), remap = false, require = 0)
    private void aacore$settingChanged(Object value, CallbackInfo ci) {
        DhLateLevels.settingChanged();
    }
}
