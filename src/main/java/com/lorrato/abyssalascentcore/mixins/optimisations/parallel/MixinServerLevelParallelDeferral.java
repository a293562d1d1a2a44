/*
 * Defers ServerLevel.addFreshEntity and gameEvent when either ParallelDeferral.onWorker() is true
 * or LevelDeferral.foreign returns true for this level. Worker calls go to ParallelDeferral.later
 * and the remaining foreign calls to LevelDeferral.later. When both conditions hold, the worker
 * queue wins. Each queued runnable replays the call on the same level with the captured arguments.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLevel.class)
public abstract class MixinServerLevelParallelDeferral {

    @Inject(method = "addFreshEntity", at = @At("HEAD"), cancellable = true)
    private void aacore$deferAdd(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        ServerLevel level = (ServerLevel) (Object) this;
        boolean worker = com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.onWorker();
        if (worker || com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelDeferral.foreign(level)) {
            // The runnable re-issues the add through level.m_7967_ with the same entity object.
            Runnable add = () -> level.m_7967_(entity);
            if (worker) com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.later(add);
            else com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelDeferral.later(add);
            // The caller gets true at once, although the entity is only added when the queued
            // runnable runs. The result of that later call is discarded.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "gameEvent", at = @At("HEAD"), cancellable = true)
    private void aacore$deferGameEvent(GameEvent event, Vec3 pos, GameEvent.Context context, CallbackInfo ci) {
        ServerLevel level = (ServerLevel) (Object) this;
        boolean worker = com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.onWorker();
        if (worker || com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelDeferral.foreign(level)) {
            Runnable raise = () -> level.m_214171_(event, pos, context);
            if (worker) com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.later(raise);
            else com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelDeferral.later(raise);
            // gameEvent returns nothing, so cancelling is enough. The event is raised later with
            // the captured pos and context.
            ci.cancel();
        }
    }
}
