/*
 * Replaces the consumer given to foreachBaseChunkLoaders with the one OpeningOnlyLoading.limit
 * builds for the player, so every base loader in that call goes through it.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.immersive_portals.OpeningOnlyLoading;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.ChunkVisibility;

/** Passes a player's chunk loaders through {@link OpeningOnlyLoading}. */
@Mixin(value = ChunkVisibility.class, remap = false)
public abstract class MixinChunkVisibilityOpenings {
    @ModifyVariable(method = "foreachBaseChunkLoaders", remap = false, at = @At("HEAD"), argsOnly = true)
    private static Consumer<ChunkLoader> aacore$openingsOnly(Consumer<ChunkLoader> loaders, ServerPlayer player) {
        // The result replaces the consumer argument for the rest of the method, so every loader in
        // this call reaches it.
        return OpeningOnlyLoading.limit(loaders, player);
    }
}
