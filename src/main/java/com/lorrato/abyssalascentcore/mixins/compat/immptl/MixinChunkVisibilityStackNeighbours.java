/*
 * Narrows the chunk loaders that Immersive Portals' ChunkVisibility walks for a player: at entry
 * to foreachBaseChunkLoaders, the consumer argument is swapped for the one
 * StackNeighbourLoading.limit builds from it and that player.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.immersive_portals.StackNeighbourLoading;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.ChunkVisibility;

@Mixin(value = ChunkVisibility.class, remap = false)
public abstract class MixinChunkVisibilityStackNeighbours {

    /**
     * With argsOnly, the Consumer parameter is the one rewritten, and the ServerPlayer argument is
     * captured so limit can decide per player.
     */
    @ModifyVariable(method = "foreachBaseChunkLoaders", at = @At("HEAD"), argsOnly = true, remap = false)
    private static Consumer<ChunkLoader> aacore$onlyNeighbours(final Consumer<ChunkLoader> loaders,
                                                               final ServerPlayer player) {
        return StackNeighbourLoading.limit(loaders, player);
    }

}
