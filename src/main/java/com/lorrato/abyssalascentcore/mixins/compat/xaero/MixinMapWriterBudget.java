/*
 * Swaps a fixed long constant in the map writer's onRender for whatever
 * XaeroMapBudget.nanosPerMilli returns, so the per-render write budget is set from there.
 */
package com.lorrato.abyssalascentcore.mixins.compat.xaero;

import com.lorrato.abyssalascentcore.client.map.XaeroMapBudget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Pseudo
@Mixin(targets = "xaero.map.MapWriter", remap = false)
public abstract class MixinMapWriterBudget {

    /**
     * Replaces the map writer's built-in 86960 ns per-render write budget with the
     * value supplied by XaeroMapBudget.
     */
    @ModifyConstant(method = "onRender", remap = false, require = 0,
            constant = @Constant(longValue = 86960L))
    private long aacore$writeBudget(long original) {
        return XaeroMapBudget.nanosPerMilli();
    }
}
