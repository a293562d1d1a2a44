/*
 * Replaces the consumer given to foreachBaseChunkLoaders with whatever
 * LowMemoryPortalLoading.limit returns, so every loader the method hands out for this player goes
 * through it.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.immersive_portals.LowMemoryPortalLoading;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.ChunkVisibility;

/** Passes a player's chunk loaders through {@link LowMemoryPortalLoading}. */
@Mixin(value = ChunkVisibility.class, remap = false)
public abstract class MixinChunkVisibilityLowMemory {
    @ModifyVariable(method = "foreachBaseChunkLoaders", remap = false, at = @At("HEAD"), argsOnly = true)
    private static Consumer<ChunkLoader> aacore$lowMemoryRadius(Consumer<ChunkLoader> loaders, ServerPlayer player) {
        // The result replaces the consumer argument for the rest of the method, so every loader in
        // this call reaches it.
        return LowMemoryPortalLoading.limit(loaders, player);
    }
}
