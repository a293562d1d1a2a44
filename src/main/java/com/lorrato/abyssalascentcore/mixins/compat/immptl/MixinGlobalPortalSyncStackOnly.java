/*
 * Filters global portal sync data on the client. At the head of receiveGlobalPortalSync,
 * StackPortalSyncs.hold may take the dimension and tag and stop the whole method. Otherwise the
 * method runs, but its second ClientWorldLoader.getWorld call is wrapped, so only destinations
 * that StackPortalSyncs.makeDestination accepts get a client level.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.loading.StackPortalSyncs;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

@Mixin(value = GlobalPortalStorage.class, remap = false)
public abstract class MixinGlobalPortalSyncStackOnly {

    @Inject(method = "receiveGlobalPortalSync", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aacore$holdFarDimension(final ResourceKey<Level> dimension,
                                                final CompoundTag tag,
                                                final CallbackInfo ci) {
        // A true result skips the entire sync for this dimension; hold receives the tag as well as
        // the key.
        if (StackPortalSyncs.hold(dimension, tag)) {
            ci.cancel();
        }
    }

    /**
     * ordinal = 1 picks the second getWorld call in the method and leaves the first one as it is.
     */
    @WrapOperation(
            method = "receiveGlobalPortalSync",
            remap = false,
            at = @At(value = "INVOKE", ordinal = 1, remap = false, target =
                    "Lqouteall/imm_ptl/core/ClientWorldLoader;getWorld(Lnet/minecraft/resources/ResourceKey;" +
                            ")Lnet/minecraft/client/multiplayer/ClientLevel;")
    )
    private static ClientLevel aacore$onlyNearDestinations(final ResourceKey<Level> destination,
                                                           final Operation<ClientLevel> original) {
        // Rejected destinations yield null without the original getWorld ever being called; what
        // follows from a null level is left to receiveGlobalPortalSync.
        return StackPortalSyncs.makeDestination(destination) ? original.call(destination) : null;
    }

}
