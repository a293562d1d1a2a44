/*
 * Opens ParallelTicker's collection window for a ServerLevel just before the entity-tick loop of
 * its tick, and runs the collected batch just after that loop. MixinLevelParallelGuard's collect
 * is reached from guardEntityTick inside the loop, so the calls go begin, collect, run for one
 * level before the next level ticks.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelTicker;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class MixinServerLevelParallelTicker {

    @Inject(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/entity/EntityTickList;forEach(Ljava/util/function/Consumer;)V"))
    private void aacore$beginEntityBatch(BooleanSupplier haveTime, CallbackInfo ci) {
        ParallelTicker.begin((ServerLevel) (Object) this);
    }

    @Inject(method = "tick", at = @At(value = "INVOKE", shift = At.Shift.AFTER,
            target = "Lnet/minecraft/world/level/entity/EntityTickList;forEach(Ljava/util/function/Consumer;)V"))
    private void aacore$runEntityBatch(BooleanSupplier haveTime, CallbackInfo ci) {
        ParallelTicker.run((ServerLevel) (Object) this);
    }
}
