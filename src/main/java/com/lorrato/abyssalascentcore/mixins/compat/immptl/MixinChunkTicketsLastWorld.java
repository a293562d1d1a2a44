/*
 * Keeps one remembered world and its ImmPtlChunkTickets. When get is called again with the same
 * world object and those tickets' isValid is still true, it returns them without running get's
 * body. Each completed run of get overwrites the remembered pair. Both hooks use require = 0, so
 * the game still starts if the target method is absent.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import java.lang.ref.WeakReference;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTickets;

/** Remembers the last answer of {@code ImmPtlChunkTickets.get(ServerLevel)}
 *  and returns it again for the same world while those tickets are still
 *  valid. The world is held weakly. require=0 so a missing target can never
 *  stop the game. */
@Mixin(value = ImmPtlChunkTickets.class,
        remap = false)
public abstract class MixinChunkTicketsLastWorld {
    /**
     * One volatile array holds the world and its tickets together, so a reader always sees both
     * from the same call, never one from each.
     */
    @Unique
    private static volatile Object[] aacore$last; // [WeakReference<ServerLevel>, ImmPtlChunkTickets]

    /**
     * Shadow of the tickets' own isValid field, read on the remembered instance.
     */
    @Shadow(remap = false)
    private boolean isValid;

    @Inject(method = "get", remap = false, require = 0,
            at = @At("HEAD"), cancellable = true)
    private static void aacore$sameWorld(ServerLevel world,
                                         CallbackInfoReturnable<ImmPtlChunkTickets> cir) {
        Object[] last = aacore$last;
        // The world is compared by identity. A world that has since been collected gives null from
        // the weak reference, so a live world misses.
        if (last != null && ((WeakReference<?>) last[0]).get() == world) {
            ImmPtlChunkTickets tickets = (ImmPtlChunkTickets) last[1];
            // The cast through Object reaches the shadowed field on the remembered tickets. If
            // they are no longer valid, get runs normally and its result replaces the pair.
            if (((MixinChunkTicketsLastWorld) (Object) tickets).isValid) {
                // Setting the return value cancels get at HEAD, so its body does not run for this
                // call.
                cir.setReturnValue(tickets);
            }
        }
    }

    @Inject(method = "get", remap = false, require = 0, at = @At("RETURN"))
    private static void aacore$remember(ServerLevel world,
                                        CallbackInfoReturnable<ImmPtlChunkTickets> cir) {
        // Only one world is remembered. With calls alternating between worlds A and B, each call
        // replaces the other's pair and every lookup misses.
        aacore$last = new Object[] { new WeakReference<>(world), cir.getReturnValue() };
    }
}
