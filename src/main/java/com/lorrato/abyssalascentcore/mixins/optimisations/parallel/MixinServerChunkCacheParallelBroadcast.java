/*
 * Intercepts ServerChunkCache's two broadcast methods at their start. When
 * ParallelDeferral.onWorker() reports the current thread as a worker, the call is cancelled. A
 * runnable that re-issues it through self.m_8445_ or self.m_8394_ with the same entity and packet
 * is then queued with ParallelDeferral.later. On any other thread both methods run unchanged.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerChunkCache.class)
public abstract class MixinServerChunkCacheParallelBroadcast {

    @Inject(method = "broadcast", at = @At("HEAD"), cancellable = true)
    private void aacore$deferBroadcast(Entity entity, Packet<?> packet, CallbackInfo ci) {
        if (com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.onWorker()) {
            // The cast through Object is needed because the compiler sees the mixin as an
            // unrelated abstract class. Capturing self gives the lambda a ServerChunkCache to call
            // on.
            ServerChunkCache self = (ServerChunkCache) (Object) this;
            com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.later(() -> self.m_8445_(entity, packet));
            // Cancelling skips the original body, so the packet goes out only when the queued
            // runnable runs, not twice.
            ci.cancel();
        }
    }

    @Inject(method = "broadcastAndSend", at = @At("HEAD"), cancellable = true)
    private void aacore$deferBroadcastAndSend(Entity entity, Packet<?> packet, CallbackInfo ci) {
        if (com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.onWorker()) {
            ServerChunkCache self = (ServerChunkCache) (Object) this;
            com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.later(() -> self.m_8394_(entity, packet));
            ci.cancel();
        }
    }
}
