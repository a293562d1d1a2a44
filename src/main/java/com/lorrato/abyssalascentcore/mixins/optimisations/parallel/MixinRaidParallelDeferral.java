/*
 * Five Raid methods that change raiders, leaders or heroes are intercepted at their head. On a
 * worker, the method is cancelled and the same call, with its arguments captured in a lambda, is
 * queued with ParallelDeferral, so the raid stays unchanged until that queue runs.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Defers a worker's Raid writes to the tick end by re-issuing the same call later; off the workers they run as usual.
 */
@Mixin(Raid.class)
public abstract class MixinRaidParallelDeferral
{
    @Inject(method = "joinRaid", at = @At("HEAD"), cancellable = true)
    private void aacore$joinLater(int wave, Raider raider, BlockPos pos, boolean flag, CallbackInfo ci)
    {
        if (ParallelDeferral.onWorker()) {
            // The cast reaches the raid's own method, so the queued call re-enters m_37713_ on
            // this same raid with wave, raider, pos and flag unchanged.
            var raid = (Raid) (Object) this;
            ParallelDeferral.later(() -> raid.m_37713_(wave, raider, pos, flag));
            ci.cancel();
        }
    }

    @Inject(method = "removeFromRaid", at = @At("HEAD"), cancellable = true)
    private void aacore$leaveLater(Raider raider, boolean flag, CallbackInfo ci)
    {
        if (ParallelDeferral.onWorker()) {
            // m_37740_ is re-issued with the same raider and flag. Nothing is removed from the
            // raid until the queued call runs.
            var raid = (Raid) (Object) this;
            ParallelDeferral.later(() -> raid.m_37740_(raider, flag));
            ci.cancel();
        }
    }

    @Inject(method = "setLeader", at = @At("HEAD"), cancellable = true)
    private void aacore$setLeaderLater(int wave, Raider raider, CallbackInfo ci)
    {
        if (ParallelDeferral.onWorker()) {
            // Queued as m_37710_ with the same wave and raider. Until it runs, the wave's leader
            // is untouched.
            var raid = (Raid) (Object) this;
            ParallelDeferral.later(() -> raid.m_37710_(wave, raider));
            ci.cancel();
        }
    }

    @Inject(method = "removeLeader", at = @At("HEAD"), cancellable = true)
    private void aacore$removeLeaderLater(int wave, CallbackInfo ci)
    {
        if (ParallelDeferral.onWorker()) {
            // Queued as m_37758_ for the same wave.
            var raid = (Raid) (Object) this;
            ParallelDeferral.later(() -> raid.m_37758_(wave));
            ci.cancel();
        }
    }

    @Inject(method = "addHeroOfTheVillage", at = @At("HEAD"), cancellable = true)
    private void aacore$heroLater(Entity entity, CallbackInfo ci)
    {
        if (ParallelDeferral.onWorker()) {
            // The call for this entity takes effect only when the queued m_37726_ runs.
            var raid = (Raid) (Object) this;
            ParallelDeferral.later(() -> raid.m_37726_(entity));
            ci.cancel();
        }
    }
}
