/*
 * Swaps the 1000 ms literal in FancyMenu's seamless world loading capture check for a value read
 * from RenderBudgetConfig each time the check runs.
 */
package com.lorrato.abyssalascentcore.mixins.compat.fancymenu;

import com.lorrato.abyssalascentcore.client.config.RenderBudgetConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Replaces the 1000 ms frame capture interval of FancyMenu's seamless world loading
 * with the number of seconds configured in RenderBudgetConfig.
 */
@Pseudo
@Mixin(targets = "de.keksuccino.fancymenu.customization.global.SeamlessWorldLoadingHandler", remap = false)
public abstract class MixinSeamlessWorldLoadingInterval {

    /**
     * With require = 0, loading continues silently when captureFrameIfNeeded has no matching
     * literal.
     */
    @ModifyConstant(
            method = "captureFrameIfNeeded",
            remap = false,
            constant = @Constant(longValue = 1000L),
            require = 0)
    private static long aacore$captureInterval(long original) {
        // The original value is ignored; seconds become milliseconds, e.g. 5 gives 5000.
        return RenderBudgetConfig.fancyMenuCaptureSeconds() * 1000L;
    }
}
