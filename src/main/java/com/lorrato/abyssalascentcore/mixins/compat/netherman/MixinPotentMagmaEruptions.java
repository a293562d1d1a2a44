/*
 * Stretches the potent magma eruption cycle by a configured factor in both target methods.
 */
package com.lorrato.abyssalascentcore.mixins.compat.netherman;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "com.benji.netherman.block.PotentMagmaBlock", remap = false)
public abstract class MixinPotentMagmaEruptions {

    @ModifyVariable(
            method = { "m_213897_", "m_214162_" },
            at = @At("STORE"),
            ordinal = 1,
            remap = false
    )
    private long aacore$longerCycle(long cycleLength) {
        // Applies each time the second long local is stored. For example, a stored 200 with a
        // multiplier of 3 becomes 600.
        return cycleLength * PerformanceConfig.geyserCycleMultiplier();
    }
}
