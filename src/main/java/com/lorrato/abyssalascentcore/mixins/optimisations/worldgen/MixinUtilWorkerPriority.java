/*
 * After Util.m_201861_ builds a ForkJoinWorkerThread, passes it and the method's pool-name
 * argument to WorkerPriority.apply, then returns that same thread object to the caller.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.worldgen;

import com.lorrato.abyssalascentcore.compat.performance.WorkerPriority;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.concurrent.ForkJoinWorkerThread;

import net.minecraft.Util;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hands each worker thread built by {@code Util.m_201861_} to {@link WorkerPriority} together with
 * its pool name.
 *
 * <p>{@code require = 0} so the mixin still applies when the target method is missing.
 */
@Mixin(Util.class)
public abstract class MixinUtilWorkerPriority {

    @ModifyReturnValue(method = "m_201861_", at = @At("RETURN"), require = 0, remap = false)
    private static ForkJoinWorkerThread aacore$lowerPriority(
            ForkJoinWorkerThread thread,
            @Local(argsOnly = true) String poolName) {
        WorkerPriority.apply(thread, poolName);
        return thread;
    }
}
