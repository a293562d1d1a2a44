/*
 * Filters the chunk loaders Immersive Portals asks for on behalf of a player inside a dimension
 * stack. Loaders in other dimensions, or centred off the player's own chunk column, pass straight
 * through. A loader in the layer directly above or below, centred on that column, also passes
 * through when the player is within the configured distance of that boundary. Otherwise it is
 * replaced by small loaders around each chunk that PortalOpenings reports as open. The boundary
 * heights of the layers are handed to PortalOpenings on every call, before any opening is tested.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import com.lorrato.abyssalascentcore.config.stack.StackPreloadConfig;
import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.DimensionalChunkPos;

/**
 * Narrows portal chunk loading into the neighbouring stack layers to the columns under an
 * opening, and loads the full area once the player is within the configured distance of the
 * layer boundary.
 */
public final class OpeningOnlyLoading {

    private OpeningOnlyLoading() {
    }

    public static Consumer<ChunkLoader> limit(Consumer<ChunkLoader> loaders, ServerPlayer player) {
        // Loading stays unfiltered while the setting is off and for spectators.
        if (!StackPreloadConfig.openingsOnly() || player.m_5833_()) {
            return loaders;
        }

        ServerLevel level = player.m_284548_();
        List<DimensionStack.Entry> stack = DimensionStack.stackFor(level);
        int own = indexOf(stack, level.m_46472_().m_135782_());
        // A player whose dimension is not in its own stack gets unfiltered loading.
        if (own < 0) {
            return loaders;
        }

        // Hands the boundary heights of every stack layer to PortalOpenings.
        rememberLayers(stack);

        DimensionStack.Entry entry = stack.get(own);
        // A lower index is the layer above; at either end of the stack the neighbour is null, so
        // equals never matches it.
        ResourceLocation above = own > 0 ? stack.get(own - 1).dimension() : null;
        ResourceLocation below = own + 1 < stack.size() ? stack.get(own + 1).dimension() : null;

        // Vertical distance from the player to this layer's ceiling and floor.
        double toAbove = entry.maxY() - player.m_20186_();
        double toBelow = player.m_20186_() - entry.minY();
        double near = StackPreloadConfig.portalNearBlocks();

        ChunkPos column = player.m_146902_();
        return loader -> {
            ResourceLocation dimension = loader.center.dimension.m_135782_();
            boolean isAbove = dimension.equals(above);
            boolean isBelow = dimension.equals(below);

            // Because && binds tighter than ||, this reads as "neither neighbour, or not the
            // player's column"; for example, a loader in the layer above but one chunk east passes
            // through.
            if (!isAbove && !isBelow || loader.center.x != column.f_45578_ || loader.center.z != column.f_45579_) {
                loaders.accept(loader);
            } else if ((isAbove ? toAbove : toBelow) <= near) {
                loaders.accept(loader);
            } else {
                // Tests the ceiling at maxY-1 and the floor at minY, the same heights
                // rememberLayers records.
                int layer = isAbove ? entry.maxY() - 1 : entry.minY();
                loadOpenings(loaders, loader, level, isAbove, layer);
            }
        };
    }

    private static void loadOpenings(Consumer<ChunkLoader> loaders, ChunkLoader loader,
                                     ServerLevel level, boolean above, int layer) {
        // Capping the margin at the loader's radius keeps every replacement loader no larger than
        // the one it replaces.
        int margin = Math.min(StackPreloadConfig.openingMargin(), loader.radius);
        // Every chunk in the loader's square is checked for an opening.
        for (int dx = -loader.radius; dx <= loader.radius; dx++) {
            // Tests (2r+1)² chunks; a radius-8 loader means 289 opening checks.
            for (int dz = -loader.radius; dz <= loader.radius; dz++) {
                int x = loader.center.x + dx;
                int z = loader.center.z + dz;
                if (PortalOpenings.isOpen(level, x, z, above, layer)) {
                    loaders.accept(new ChunkLoader(
                            new DimensionalChunkPos(loader.center.dimension, x, z), margin));
                }
            }
        }
    }

    /**
     * Returns -1 when the dimension is not in the stack.
     */
    private static int indexOf(List<DimensionStack.Entry> stack, ResourceLocation dimension) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).dimension().equals(dimension)) {
                return i;
            }
        }
        return -1;
    }

    private static void rememberLayers(List<DimensionStack.Entry> stack) {
        // A set, so a height shared by two layers is stored once.
        IntOpenHashSet heights = new IntOpenHashSet();
        for (DimensionStack.Entry entry : stack) {
            heights.add(entry.minY());
            heights.add(entry.maxY() - 1);
        }
        PortalOpenings.setLayers(heights);
    }
}
