/*
 * Hooks MinecraftServer.tickChildren so that LevelParallel can run the level ticks. beginTick
 * receives the server at the head of tickChildren, before any level is ticked. Each later
 * ServerLevel.tick call first asks takeOver, and the level ticks on the calling thread only when
 * takeOver returns false. getRunningThread is also intercepted, so a LevelTickThread is reported
 * as the running thread when it asks.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelTickThread;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Level-parallel tick takeover: opens the batch at the start of tickChildren and intercepts each ServerLevel.tick call, which either the
 * parallel path takes over or runs sequentially with its duration noted.
 */
@Mixin(MinecraftServer.class)
public abstract class MixinMinecraftServerParallelLevels
{
    @Inject(method = "tickChildren", at = @At("HEAD"))
    private void aacore$levelsBegin(BooleanSupplier haveTime, CallbackInfo ci)
    {
        // This runs once per tickChildren call, ahead of every wrapped level tick in that same
        // call.
        LevelParallel.beginTick((MinecraftServer) (Object) this);
    }

    @WrapOperation(method = "tickChildren", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;tick(Ljava/util/function/BooleanSupplier;)V"))
    private void aacore$levelTick(ServerLevel level, BooleanSupplier haveTime, Operation<Void> original)
    {
        // takeOver receives the server and haveTime but not the level. When it returns true, this
        // level's tick is skipped at this call site.
        if (!LevelParallel.takeOver((MinecraftServer) (Object) this, haveTime)) {
            // Sequential ticks are timed with System.nanoTime. For example, a start of 1000 and an
            // end of 5000 reports 4000 ns to noteSequential for this level.
            long started = System.nanoTime();
            original.call(level, haveTime);
            LevelParallel.noteSequential(level, System.nanoTime() - started);
        }
    }

    /**
     * A level tick thread reports itself as the server's running thread.
     */
    @Inject(method = "getRunningThread", at = @At("HEAD"), cancellable = true)
    private void aacore$levelThreadIsServer(CallbackInfoReturnable<Thread> cir)
    {
        // On any thread that is not a LevelTickThread, the check fails and the original result is
        // returned.
        if (Thread.currentThread() instanceof LevelTickThread thread) {
            cir.setReturnValue(thread);
        }
    }
}
