/*
 * Wraps the consumer given to foreachBaseChunkLoaders so that, before each loader reaches it, the
 * loader's radius is lowered to the player's deep sea limit. This applies when the player stands
 * in the deep sea or the loader's centre is in it.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.debug.DeepSeaRenderLimits;
import com.lorrato.abyssalascentcore.depth.discovery.DeepSeaDistance;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.ChunkVisibility;

/** Caps the radius of a player's chunk loaders at the player's deep sea
 *  limit, when the player is in the deep sea or the loader is centred there.
 *  A limit of zero or less leaves the loaders alone. */
@Mixin(value = ChunkVisibility.class,
        remap = false)
public abstract class MixinChunkVisibilityDeepSea {
    @ModifyVariable(method = "foreachBaseChunkLoaders",
            remap = false,
            at = @At("HEAD"),
            argsOnly = true)
    private static Consumer<ChunkLoader> aacore$deepSeaDistance(
            Consumer<ChunkLoader> func,
            ServerPlayer player
    ) {
        // The limit is read once per call and applies to every loader the method hands out.
        int limit = DeepSeaRenderLimits.distance(player);
        // A limit of zero or less returns the original consumer, so loaders pass through with no
        // extra wrapper.
        if (limit <= 0) {
            return func;
        }
        // The player's side is decided once, before any loader. Each loader's own centre dimension
        // is checked separately inside the lambda.
        boolean inDeepSea = DeepSeaDistance.isDeepSea(player.m_9236_().m_46472_());
        return loader -> {
            // Only lowers, never raises. With a limit of 4, a radius of 10 becomes 4 and a radius
            // of 3 stays 3. The loader object itself is changed before func sees it.
            if ((inDeepSea || DeepSeaDistance.isDeepSea(loader.center.dimension)) && loader.radius > limit) {
                loader.radius = limit;
            }
            func.accept(loader);
        };
    }
}
