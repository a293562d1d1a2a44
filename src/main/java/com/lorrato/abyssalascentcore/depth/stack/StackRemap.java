/*
 * Maps legacy dimension ids to their current stack ids, but only when the target exists on the
 * running server. A server is registered once through know, which takes a snapshot of its
 * dimension ids. apply and isLegacy check against that snapshot, while mapped ignores it.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * Migrations from old dimension ids to the ones the stack uses now.
 *
 * <p>A migration applies only when its target is a dimension of the known server (or
 * while no server is known yet); otherwise the id passes through untouched.
 */
public final class StackRemap {

    /** Old id -> new id. */
    private static final Map<ResourceLocation, ResourceLocation> REMAP = Map.of(
            new ResourceLocation("infernalcross", "dimension"),
                    new ResourceLocation("infernalcross2", "dimension"),
            new ResourceLocation("oceanworld", "deepsea"), PackLevels.ABYSSAL_SEA.m_135782_(),
            new ResourceLocation("dimension_of_caves", "cave"), PackLevels.RADMAGSTORIC_ZONE.m_135782_());

    /**
     * Snapshot of the known server's dimension ids. It stays null until know runs, and while it is
     * null every migration target counts as existing.
     */
    private static volatile Set<ResourceLocation> worldDimensions = null;
    private static volatile MinecraftServer knownFor = null;

    private StackRemap() {}

    /** Caches the running server's dimension ids; a new instance resets the cache. */
    public static void know(MinecraftServer server) {
        // Passing the same server again does nothing, so the snapshot is taken once per server
        // instance.
        if (server == null || server == knownFor) {
            return;
        }
        knownFor = server;
        // Set.copyOf freezes the ids as they are at this moment, and later calls with this server
        // will not refresh them.
        worldDimensions = Set.copyOf(server.m_206579_().m_175515_(Registries.f_256862_).m_6566_());
    }

    /** The dimension this id migrates to, or the id itself if it has no migration or the target doesn't exist. */
    public static ResourceLocation apply(ResourceLocation dimension) {
        ResourceLocation to = REMAP.get(dimension);
        // For example, the oceanworld id gives the abyssal sea id only when that dimension is
        // present or no server is known yet; otherwise the old id comes back unchanged.
        return to != null && exists(to) ? to : dimension;
    }

    /** The raw migration target, whether or not it exists. */
    public static ResourceLocation mapped(ResourceLocation dimension) {
        return REMAP.getOrDefault(dimension, dimension);
    }

    /**
     * True when {@code dimension} is an old id that migrates to a different, existing dimension.
     */
    public static boolean isLegacy(ResourceLocation dimension) {
        ResourceLocation to = REMAP.get(dimension);
        return to != null && !to.equals(dimension) && exists(to);
    }

    private static boolean exists(ResourceLocation dimension) {
        Set<ResourceLocation> known = worldDimensions;
        // The volatile field is read once, so the null check and the lookup use the same snapshot.
        return known == null || known.contains(dimension);
    }
}
