/*
 * Cancels the Relicheirus nibble goal's tick at its head whenever the goal's own stopFlag is true,
 * so the tick body never runs while the flag stays raised. require = 0 lets loading go on even if
 * no method matches the target.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the Relicheirus nibble goal idle once its stop flag is raised.
 */
@Pseudo
@Mixin(
        targets = "com.github.alexmodguy.alexscaves.server.entity.ai.RelicheirusNibblePewensGoal",
        remap = false)
public abstract class MixinRelicheirusNibbleStop {

    @Shadow(remap = false)
    private boolean stopFlag;

    /** Skips the goal's tick while {@code stopFlag} is set. */
    @Inject(method = "m_8037_", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void aacore$idleOnceDone(CallbackInfo ci) {
        if (this.stopFlag) {
            ci.cancel();
        }
    }
}
