/*
 * Wraps a consumer of Immersive Portals chunk loaders so that, in low-memory mode, loaders centred
 * in a dimension other than the player's have their radius capped before being passed on;
 * otherwise the consumer is returned unchanged.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;

public final class LowMemoryPortalLoading {

    private LowMemoryPortalLoading() {
    }

    public static Consumer<ChunkLoader> limit(Consumer<ChunkLoader> loaders, ServerPlayer player) {
        if (!PerformanceConfig.lowMemoryMode()) {
            return loaders;
        }

        int radius = PerformanceConfig.lowMemoryPortalRadius();
        return loader -> {
            // The loader is changed in place. With a cap of 4, a radius-8 loader in another
            // dimension drops to 4, while a radius-3 loader stays at 3.
            if (loader.center.dimension != player.m_9236_().m_46472_() && loader.radius > radius) {
                loader.radius = radius;
            }
            loaders.accept(loader);
        };
    }
}
