/*
 * Entity section moves and removals become thread-aware here. When either callback method is
 * entered on a worker, the call is queued with ParallelDeferral and the original is cancelled, so
 * the callback has no effect until the queued call runs. Off a worker, both methods run unchanged.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityInLevelCallback;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * On a worker, an entity's section move and its removal are not done in place but deferred to the tick end. The callback class is
 * targeted by name, so the methods use their runtime names.
 */
@Mixin(targets = "net.minecraft.world.level.entity.PersistentEntitySectionManager$Callback", remap = false)
public abstract class MixinEntityCallbackParallel {

    @Inject(method = "m_142044_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$deferMove(CallbackInfo ci)
    {
        if (ParallelDeferral.onWorker()) {
            // The double cast reaches the callback's interface methods through the mixin instance,
            // so the queued call re-enters m_142044_ on this same callback object.
            var self = (EntityInLevelCallback) (Object) this;
            ParallelDeferral.later(self::m_142044_);
            ci.cancel();
        }
    }

    @Inject(method = "m_142472_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$deferRemove(Entity.RemovalReason reason, CallbackInfo ci)
    {
        if (ParallelDeferral.onWorker()) {
            var self = (EntityInLevelCallback) (Object) this;
            // The lambda captures the removal reason, so the deferred call receives the same
            // argument.
            ParallelDeferral.later(() -> self.m_142472_(reason));
            ci.cancel();
        }
    }
}
