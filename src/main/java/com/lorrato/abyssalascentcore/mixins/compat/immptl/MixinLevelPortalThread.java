/*
 * Changes the thread that Level.portal_getThread reports. When LevelParallel says the caller is on
 * a level thread, the calling thread itself is returned; otherwise the original method decides.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Level.class, priority = 1500)
public abstract class MixinLevelPortalThread {

    /**
     * require = 0 drops the injection without error if portal_getThread does not exist on Level.
     */
    @Inject(
            method = "portal_getThread",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void aacore$levelThread(final CallbackInfoReturnable<Thread> cir) {
        if (LevelParallel.onLevelThread()) {
            cir.setReturnValue(Thread.currentThread());
        }
    }

}
