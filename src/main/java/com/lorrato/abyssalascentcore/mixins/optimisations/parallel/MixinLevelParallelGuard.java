/*
 * Level.guardEntityTick is intercepted in two places. At its head, a ServerLevel offers the tick
 * consumer and the entity to ParallelTicker.collect; when collect returns true, the call is
 * cancelled and the entity is not ticked here. When the tick does run here, the consumer's accept
 * call is wrapped. If InlineCost is on and the thread is not a worker, the call's elapsed
 * nanoseconds are passed to InlineCost.add for that entity.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.InlineCost;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral;
import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelTicker;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Two jobs on Level guardEntityTick. One: on a server level, the parallel
 * ticker may collect the entity tick instead of it running here. Two: when
 * inline cost tracking is on and the tick runs off the workers, each entity
 * tick is timed and its cost recorded.
 */
@Mixin(Level.class)
public abstract class MixinLevelParallelGuard
{
    @Inject(method = "guardEntityTick", at = @At("HEAD"), cancellable = true)
    private void aacore$collect(Consumer<Entity> tick, Entity entity, CallbackInfo ci)
    {
        // The instanceof pattern keeps non-server levels away from collect, so they always tick in
        // place.
        if (((Object) this) instanceof ServerLevel level && ParallelTicker.collect(level, tick, entity)) {
            ci.cancel();
        }
    }

    @WrapOperation(method = "guardEntityTick", at = @At(value = "INVOKE", target = "Ljava/util/function/Consumer;accept(Ljava/lang/Object;)V"), require = 0)
    private void aacore$timeInline(Consumer<Entity> consumer, Object entity, Operation<Void> original)
    {
        // Timing is skipped when tracking is off, when running on a worker, or when the argument
        // is not an Entity. In each of these cases the tick runs exactly once without being
        // measured.
        if (!InlineCost.on() || ParallelDeferral.onWorker() || !(entity instanceof Entity ticked)) {
            original.call(consumer, entity);
            return;
        }
        long start = System.nanoTime();
        try {
            original.call(consumer, entity);
        } finally {
            InlineCost.add(ticked, System.nanoTime() - start);
        }
    }
}
