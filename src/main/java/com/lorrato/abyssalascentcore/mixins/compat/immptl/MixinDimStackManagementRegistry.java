/*
 * While StackSeal is active, takes over two steps of Immersive Portals' dimension stack handling:
 * the setup run when the server creates its worlds, and bedrock replacement in generated chunks.
 * When it is inactive, both run as before.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.depth.stack.StackPortals;
import com.lorrato.abyssalascentcore.depth.stack.StackSeal;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.peripheral.dim_stack.DimStackManagement;

@Mixin(value = DimStackManagement.class, remap = false)
public abstract class MixinDimStackManagementRegistry {

    @Inject(method = "onServerCreatedWorlds", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aacore$applyRegistry(final MinecraftServer server, final CallbackInfo ci) {
        if (StackSeal.active()) {
            // Clears the pending dimStackToApply and has StackPortals.sync run with the server,
            // then cancels the original setup.
            DimStackManagement.dimStackToApply = null;
            StackPortals.sync(server);
            ci.cancel();
        }
    }

    @Inject(method = "replaceBedrock", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aacore$seal(final ServerLevel level,
                                    final ChunkAccess chunk,
                                    final CallbackInfo ci) {
        if (StackSeal.active()) {
            // StackSeal.sealGenerated handles the chunk instead, so the original bedrock
            // replacement never runs while sealing is active.
            StackSeal.sealGenerated(level, chunk);
            ci.cancel();
        }
    }

}
