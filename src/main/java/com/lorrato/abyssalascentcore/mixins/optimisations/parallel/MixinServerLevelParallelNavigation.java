/*
 * Wraps ServerLevel's setNavigationActive and setNavigationInactive. Calls made on
 * ParallelDeferral worker threads run one at a time under a single lock, while calls from other
 * threads go straight through. require = 0 lets the mixin apply even where those methods are not
 * found.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ServerLevel.class, priority = 2000)
public abstract class MixinServerLevelParallelNavigation {

    /**
     * The lock is static, so one lock is shared by every ServerLevel. Worker calls for different
     * levels therefore also wait on each other.
     */
    private static final Object NAVIGATION_LOCK = new Object();

    @WrapMethod(method = "setNavigationActive", remap = false, require = 0)
    private void aacore$lockedActive(Mob mob, Operation<Void> original) {
        locked(mob, original);
    }

    @WrapMethod(method = "setNavigationInactive", remap = false, require = 0)
    private void aacore$lockedInactive(Mob mob, Operation<Void> original) {
        locked(mob, original);
    }

    private static void locked(Mob mob, Operation<Void> original) {
        // Only worker calls take the lock; non-worker calls never wait on it.
        if (!com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.onWorker()) original.call(mob);
        else synchronized (NAVIGATION_LOCK) {
            original.call(mob);
        }
    }
}
